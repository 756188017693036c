package com.belretec.te.tcf.ui.examples;

import com.belretec.shell.core.interfaces.ICommand;
import com.belretec.te.tcf.core.commands.AbstractCreateRunningTargetConnectionCommand;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.tcf.protocol.IPeer;

/**
 * Example: the smallest running-target create command. Creates a connection with the given name
 * (or a generated one) to the TCF agent at the given address.
 */
public class CreateTargetConnectionCommand extends AbstractCreateRunningTargetConnectionCommand {

	@Override
	protected String getConnectionType() {
		return "Target"; //$NON-NLS-1$
	}

	@Override
	protected Map<String, String> getConnectionAttributes(ICommand.DoneExecute callback) {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put(IPeer.ATTR_ID, getUUID());
		attributes.put(IPeer.ATTR_NAME, getConnectionName());
		addTargetAddressProperties(callback, attributes);
		return attributes;
	}
}
