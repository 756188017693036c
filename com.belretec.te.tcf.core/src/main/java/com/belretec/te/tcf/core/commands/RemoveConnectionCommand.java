/*
 * Deletes a named connection. Execute runs the inherited checks and then moves the work onto the
 * TCF dispatch thread. There, executeInDispatch deletes the node's persisted data, marks the node
 * deleted, fires a DeletedEvent and starts a peer model refresh before reporting success. A
 * missing node, a missing persistence service or an I/O failure ends with an error and skips the
 * later steps.
 */
package com.belretec.te.tcf.core.commands;

import com.belretec.shell.core.interfaces.ICommand;

import java.io.IOException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.events.EventManager;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.core.events.DeletedEvent;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelRefreshService;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;

/**
 * Remove a connection.
 */
public class RemoveConnectionCommand extends AbstractConnectionCommand {

	@Override
	protected void execute(final ICommand.DoneExecute callback) {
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
	 * This method must run on the dispatch thread, which is why execute schedules it through
	 * Protocol.invokeLater instead of calling it directly.
	 */
	final void executeInDispatch(final ICommand.DoneExecute callback) {
		Assert.isTrue(Protocol.isDispatchThread());

		final IPeerNode peerNode = getPeerNodeByName();

		// If the peer model does not contain the node skip the
		// deletion process.
		if (peerNode == null) {
			reportError(callback, "A connection with this name does not exist."); //$NON-NLS-1$
			return;
		}

		final IURIPersistenceService service = ServiceManager.getInstance().getService(IURIPersistenceService.class);
		if (service == null) {
			reportError(callback, "Persistence service instance unavailable."); //$NON-NLS-1$
			return;
		}

		try {
			// Persisted data is removed first, so if delete throws, the node is neither marked as
			// deleted nor announced.
			service.delete(peerNode, null);
		} catch (IOException e) {
			reportError(callback, e);
			return;
		}

		// Mark the peer node to be deleted (this is the dispatch thread).
		peerNode.setProperty("isDeleted", true); //$NON-NLS-1$

		// And fire the delete event.
		DeletedEvent event = new DeletedEvent(this, peerNode);
		EventManager.getInstance().fireEvent(event);

		IPeerModelRefreshService refreshService = ModelManager.getPeerModel().getService(IPeerModelRefreshService.class);
		if (refreshService != null) {
			// The refresh callback does nothing, so success is reported without waiting for the
			// refresh to finish.
			refreshService.refresh(new Callback() {
				@Override
				protected void internalDone(Object caller, IStatus status) {
				}
			});
		}

		reportSuccess(callback, ""); //$NON-NLS-1$
	}
}
