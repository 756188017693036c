package com.belretec.te.tcf.core.commands;

import com.belretec.runtime.utils.UtilityEnvironment;
import com.belretec.shell.core.commands.AbstractCommand;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;
import com.belretec.te.tcf.core.nls.Messages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;

/**
 * Abstract class for connection commands:
 * <ul>
 * <li>{@link AbstractConnectionActionCommand}</li>
 * </ul>
 *
 */
public abstract class AbstractConnectionCommand extends AbstractCommand {
	protected CmdParameter fName;

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		// A required positional parameter that names the target connection.
		fName = factory.parameter("<connection_name>", true, "the name of the connection");
	}

	/**
	 * Execute connection command.
	 *
	 * @param callback The callback.
	 */
	@Override
	protected void execute(final ICommand.DoneExecute callback) {
		// Connection commands refuse to run without a UI.
		if (UtilityEnvironment.isHeadless()) {
			reportError(callback, Messages.AbstractConnectionCommand_error_non_ui);
			return;
		}
		// get context by name
		IPeerNode peerNode = getPeerNodeByName();
		if (peerNode == null) {
			reportError(callback, "A connection with this name does not exist.");
			return;
		}
	}

	/**
	 * Get the peer node by name.
	 *
	 * @return The peer node or <code>null</code>
	 */
	protected IPeerNode getPeerNodeByName() {
		IPeerNode peerNodeToReturn = null;
		IPeerNode[] peers = ModelManager.getPeerModel().getPeerNodes();
		for (IPeerNode peerNode : peers) {
			String name = peerNode.getPeer().getName();
			Assert.isNotNull(name);
			// The input is trimmed, the peer name is not, and case is ignored. If several peers
			// match, the last one wins; with no match the result is null.
			if (fName.getValue().trim().toUpperCase().equals(name.toUpperCase()))
				peerNodeToReturn = peerNode;
		}
		return peerNodeToReturn;
	}

	/**
	 * Reports an error when the connection is not connected.
	 *
	 * @param callback The callback
	 * @param peerNode The peer node
	 */
	protected void checkConnected(final ICommand.DoneExecute callback, final IPeerNode peerNode) {
		// 11 = connected
		if (11 != peerNode.getConnectState()) {
			// The state is taken as connected only for code 11. Every other state counts as not
			// connected here.
			reportError(callback, "The connection '" + peerNode.getName() + "' is not connected.");
			return;
		}
	}

}
