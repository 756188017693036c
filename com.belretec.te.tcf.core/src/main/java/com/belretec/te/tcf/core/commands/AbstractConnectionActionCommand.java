package com.belretec.te.tcf.core.commands;

import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * Abstract class for connection action commands:
 * <ul>
 * <li>{@link ConnectConnectionCommand}</li>
 * <li>{@link DisconnectConnectionCommand}</li>
 * </ul>
 */
public abstract class AbstractConnectionActionCommand extends AbstractConnectionCommand {

	/**
	 * Get command action (the connect state to change to).
	 * @return The action this command should execute.
	 */
	abstract protected int getAction();

	@Override
	protected final void execute(final ICommand.DoneExecute callback) {
		// The base checks run on the caller's thread. The state change is then queued onto the TCF
		// dispatch thread.
		super.execute(callback);
		if (failed) return;
		Protocol.invokeLater(new Runnable() {
			@Override
			public void run() {
				executeInDispatch(callback);
			}
		});
	}

	final void executeInDispatch(final ICommand.DoneExecute callback) {
		// Peer nodes and connect state must only be touched on the dispatch thread.
		Assert.isTrue(Protocol.isDispatchThread());
		IPeerNode peerNode = getPeerNodeByName();
		// get context by name
		if (peerNode == null) {
			reportError(callback, "A connection with this name does not exist.");
			return;
		}
		// connect the context
		connectDisconnect(callback, peerNode);
	}

	private void connectDisconnect(final ICommand.DoneExecute callback, IPeerNode peerNode) {
			if (peerNode.isConnectStateChangeAllowed(getAction())) {
				peerNode.changeConnectState(getAction(), new Callback() {
					@Override
					protected void internalDone(Object caller, IStatus status) {
						if (!status.isOK()) {
							// A non-OK status (e.g. the refused licence, which has no exception) is
							// reported with its message, and success reports an empty message.
							reportError(callback, new CoreException(status));
							return;
						}
							reportSuccess(callback, "");
					}
				}, new NullProgressMonitor());
			}
			else {
				// Only actions 1 and 11 get a message. Any other action reports an empty error
				// text.
				String errorMessage = "";
				// 1 = disconnect, 11 = connect
				if (getAction() == 1) errorMessage = "This connection cannot be disconnected.";
				else if (getAction() == 11) errorMessage = "This connection cannot be connected.";
				reportError(callback, errorMessage);
			}
	}

}
