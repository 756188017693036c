/* Stand-in for Target Explorer's default context service, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.services;

import org.eclipse.tcf.te.runtime.services.AbstractService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IDefaultContextService;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;

/**
 * The default context is the node last set, while it is in the peer model; else the first
 * visible node of the model the filter accepts.
 */
public class DefaultContextService extends AbstractService implements IDefaultContextService {
	private static String defaultId;

	@Override
	public IPeerNode getDefaultContext(IContextFilter filter) {
		IPeerNode[] nodes = ModelManager.getPeerModel().getPeerNodes();
		for (IPeerNode node : nodes) {
			if (node.getPeerId().equals(defaultId) && (filter == null || filter.select(node))) return node;
		}
		for (IPeerNode node : nodes) {
			if (node.isVisible() && (filter == null || filter.select(node))) return node;
		}
		return null;
	}

	@Override
	public void setDefaultContext(IPeerNode node) {
		defaultId = node != null ? node.getPeerId() : null;
	}
}
