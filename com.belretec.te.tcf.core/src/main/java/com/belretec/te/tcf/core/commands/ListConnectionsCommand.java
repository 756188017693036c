/*
 * Lists every connection in the peer model, one line per node from printPeerNode, once the
 * inherited headless check passes. The model is read on the TCF dispatch thread through
 * Protocol.invokeLater, so the result reaches the callback asynchronously.
 */
package com.belretec.te.tcf.core.commands;

import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.runtime.Assert;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;

/**
 * Command for listing all connections (contexts from the data model).
 *
 */
public class ListConnectionsCommand extends AbstractListConnectionCommand {

	@Override
	protected final void execute(final ICommand.DoneExecute callback){
		super.execute(callback);
		if (failed) return;
		Protocol.invokeLater(new Runnable() {
			@Override
			public void run() {
				executeInDispatch(callback);
			}
		});
	}

	/**
	 * Called from the runnable queued by execute; the assertion fails if it runs on any other
	 * thread.
	 */
	final void executeInDispatch(final ICommand.DoneExecute callback) {
		Assert.isTrue(Protocol.isDispatchThread());
		StringBuilder result = new StringBuilder();
		IPeerNode[] peerNodes = ModelManager.getPeerModel().getPeerNodes();
		// An empty model yields a successful empty result.
		for (IPeerNode peerNode : peerNodes) {
			result.append(printPeerNode(peerNode));
		}
		reportSuccess(callback, result.toString());
	}

}
