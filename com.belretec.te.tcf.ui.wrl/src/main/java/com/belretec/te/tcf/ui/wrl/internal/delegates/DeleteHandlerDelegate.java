/*
 * Decides whether a tree element may be deleted and, after a peer node is deleted, removes the
 * history entries tied to that peer's id. canDelete accepts any element that is not a peer node,
 * and a peer node only in connect state 1. postDelete then clears two history keys, one taken from
 * the peer's Type attribute and one from its default context service.
 */
package com.belretec.te.tcf.ui.wrl.internal.delegates;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.persistence.history.HistoryManager;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IDefaultContextService;
import org.eclipse.tcf.te.ui.interfaces.handler.IDeleteHandlerDelegate;

/**
 * Wind River Linux host agent delete handler delegate implementation.
 */
public class DeleteHandlerDelegate implements IDeleteHandlerDelegate {

	@Override
    public boolean canDelete(final TreePath treePath) {
		Assert.isNotNull(treePath);

		Object element = treePath.getLastSegment();
		if (element instanceof IPeerNode) {
			// Connect state 1 is the disconnected state
			if (1 == ((IPeerNode)element).getConnectState()) return true;
			return false;
		}

		return true;
	}

	@Override
	public void postDelete(Object element) {
		Assert.isNotNull(element);

		if (element instanceof IPeerNode) {
			final IPeerNode node = (IPeerNode)element;
			final AtomicReference<String> type = new AtomicReference<String>();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					type.set(node.getPeer().getAttributes().get("Type")); //$NON-NLS-1$
				}
			};
			// Peer attributes are read on the TCF dispatch thread. The runnable runs directly when
			// already on that thread, and otherwise the caller blocks in invokeAndWait until it
			// has run.
			if (Protocol.isDispatchThread()) runnable.run();
			else Protocol.invokeAndWait(runnable);
			// Each history removal is skipped when its key is missing, either a peer without a
			// Type attribute or a node with no default context service.
			if (type.get() != null) HistoryManager.getInstance().remove(type.get(), node.getPeerId());
			IDefaultContextService service = ServiceManager.getInstance().getService(element, IDefaultContextService.class);
			if (service != null) {
				HistoryManager.getInstance().remove(service.getClass().getName(), node.getPeerId());
			}
		}
	}
}
