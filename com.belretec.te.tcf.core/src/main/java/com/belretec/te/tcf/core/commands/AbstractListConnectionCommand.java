package com.belretec.te.tcf.core.commands;

import com.belretec.runtime.utils.UtilityEnvironment;
import com.belretec.shell.core.commands.AbstractCommand;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;
import com.belretec.te.tcf.core.nls.Messages;

import java.util.Map;

import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * Abstract class for listing connection commands:
 * <ul>
 * <li>{@link ListConnectionsCommand}</li>
 * <li>{@link GetActiveContextConnectionCommand}</li>
 * </ul>
 *
 */
public abstract class AbstractListConnectionCommand extends AbstractCommand {

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
	}

	@Override
	protected void execute(ICommand.DoneExecute callback) {
		// Listing refuses to run without a UI.
		if (UtilityEnvironment.isHeadless()) {
			reportError(callback, Messages.AbstractConnectionCommand_error_non_ui);
			return;
		}
	}

	/**
	 * Returns a printable description of the peer node.
	 *
	 * @param peerNode The peer node.
	 * @return The name, type and connect state of the peer node as one line.
	 */
	protected String printPeerNode(IPeerNode peerNode) {
		StringBuilder sb = new StringBuilder();
		String name = peerNode.getPeer().getName();
		sb.append(name);
		Map<String, String> attrs = peerNode.getPeer().getAttributes();
		// type + subtype defines the connection type
		String type = attrs.get("Type");
		String subtype = attrs.get("SubType");
		String subTypeReadable = null;
		// Type and subtype together select the label. An unknown combination prints "[null]".
		// Example line: "board1 [vxworks7] - CONNECTED".
		if ("vxworks".equals(type)){
			if ("sim".equals(subtype)) {
				// vxworks sim
				String simulatorType = attrs.get("SimulatorType");
				if ("com.belretec.te.tcf.core.vxw.services.simulator".equals(simulatorType))
					subTypeReadable = "vxsim";
				else if ("com.belretec.te.tcf.core.asp.services.simulator".equals(simulatorType))
					subTypeReadable = "vxworks7-asp";
			} else if ("real".equals(subtype))
				subTypeReadable = "vxworks7";
			else if ("core".equals(subtype))
				subTypeReadable = "vxworks7-coredump";
		}
		sb.append(" [" + subTypeReadable + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		int connectionState = peerNode.getConnectState();
		String connectionStateReadable = ""; //$NON-NLS-1$
		// These are the same numeric connect-state codes used by the connect and disconnect
		// commands. An unknown code leaves the text after " - " empty.
		switch (connectionState) {
			case 11:
				connectionStateReadable = "CONNECTED"; //$NON-NLS-1$
				break;
			case -12:
				connectionStateReadable = "CONNECTING"; //$NON-NLS-1$
				break;
			case 1:
				connectionStateReadable = "DISCONNECTED"; //$NON-NLS-1$
				break;
			case -2:
				connectionStateReadable = "DISCONNECTING"; //$NON-NLS-1$
				break;
			case 21:
				connectionStateReadable = "CONNECTION LOST"; //$NON-NLS-1$
				break;
			default:
				break;
		}
		sb.append(" - "); //$NON-NLS-1$
		sb.append(connectionStateReadable);
		sb.append("\n"); //$NON-NLS-1$
		return sb.toString();
	}

}
