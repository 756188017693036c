/*
 * Limits creation validation for simulator connections to the inherited kernel image check, with
 * no address involved. Subclasses supply the simulator settings through addSimulatorProperties.
 */
package com.belretec.te.tcf.core.commands;

import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.runtime.Assert;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;

/**
 * Abstract class for Simulator connection create commands.
 *
 */
public abstract class AbstractCreateSimulatorConnectionCommand extends AbstractCreateConnectionCommand {
	@Override
	protected boolean isConnectionValid(final ICommand.DoneExecute callback){
		Assert.isTrue(Protocol.isDispatchThread());
		// check if image is valid
		if (!isImageValid(callback))
			return false;
		return true;
	}

	protected abstract IPropertiesContainer addSimulatorProperties(final ICommand.DoneExecute callback);
}
