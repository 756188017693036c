package com.belretec.te.tcf.ui.examples;

import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;
import com.belretec.te.tcf.core.commands.AbstractCreateSimulatorConnectionCommand;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;

/**
 * Example: the smallest simulator create command. Creates a connection with the given name (or a
 * generated one) whose simulator properties hold the kernel image given with -image.
 */
public class CreateSimulatorConnectionCommand extends AbstractCreateSimulatorConnectionCommand {

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		super.declareParameters(factory);
		fImage = factory.option("-image", "<kernel_image>", true, "the kernel image of the simulator"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	protected String getConnectionType() {
		return "Simulator"; //$NON-NLS-1$
	}

	@Override
	protected IPropertiesContainer addSimulatorProperties(ICommand.DoneExecute callback) {
		IPropertiesContainer properties = new PropertiesContainer();
		properties.setProperty("Image", getAbsoluteKernelFile(fImage.getValue()).getAbsolutePath()); //$NON-NLS-1$
		return properties;
	}

	@Override
	protected Map<String, String> getConnectionAttributes(ICommand.DoneExecute callback) {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put(IPeer.ATTR_ID, getUUID());
		attributes.put(IPeer.ATTR_NAME, getConnectionName());
		writeAttributes(attributes, addSimulatorProperties(callback));
		return attributes;
	}
}
