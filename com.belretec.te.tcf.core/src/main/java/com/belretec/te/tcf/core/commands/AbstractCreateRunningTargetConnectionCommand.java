/*
 * Adds a target address parameter to connection creation and validates it during the inherited
 * dispatch-thread validation step, so a bad address is rejected before the image is checked or any
 * attributes are built. Subclasses call addTargetAddressProperties while building their connection
 * attributes to copy the decoded address into them.
 */
package com.belretec.te.tcf.core.commands;

import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;
import com.belretec.te.tcf.core.utils.TargetAddressHelper;

import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;

/**
 * Abstract class for running target connection create commands.
 *
 */
public abstract class AbstractCreateRunningTargetConnectionCommand extends AbstractCreateConnectionCommand {
	protected CmdParameter fAddress;

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		super.declareParameters(factory);
		// The address is a positional parameter, read by both isTargetAddressValid and
		// addTargetAddressProperties.
		fAddress = factory.parameter("<address>", true, "the target address");
	}

	@Override
	protected boolean isConnectionValid(final ICommand.DoneExecute callback){
		Assert.isTrue(Protocol.isDispatchThread());
		// The address is checked first, so an invalid address is reported alone and the image is
		// never examined; each check reports its own error through the callback.
		if (!isTargetAddressValid(callback))
			return false;
		if (!isImageValid(callback))
			return false;
		return true;
	}

	private boolean isTargetAddressValid(ICommand.DoneExecute callback) {
		if (!fAddress.getValue().matches(TargetAddressHelper.getAddressRegex())) {
			reportError(callback, "Target address is not valid.");
			return false;
		}
		return true;
	}

	protected void addTargetAddressProperties(final ICommand.DoneExecute callback, final Map<String, String> connectionAttributes) {
		Assert.isTrue(Protocol.isDispatchThread());
		IPropertiesContainer targetPropertiesContainer = new PropertiesContainer();
		TargetAddressHelper.decodeAddress(fAddress.getValue(), targetPropertiesContainer);
		Map<String, Object> targetProperties = targetPropertiesContainer.getProperties();
		for (String key : targetProperties.keySet()) {
			// Only String values are copied, because the attribute map holds strings; decoded
			// properties of any other type are dropped.
			if (targetProperties.get(key) instanceof String)
				connectionAttributes.put(key, (String)targetProperties.get(key));
		}
	}

	/**
	 * The default port.
	 *
	 * @return The default port.
	 */
	protected String getDefaultPort() {
		return "1534";
	}

	/**
	 * The default transport
	 *
	 * @return The default transport.
	 */
	protected String getDefaultTransport() {
		return "TCP";
	}
}
