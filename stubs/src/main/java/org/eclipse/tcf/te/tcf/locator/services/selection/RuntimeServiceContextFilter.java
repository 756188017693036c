/* Stand-in for Target Explorer's runtime service context filter, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.services.selection;

import java.util.Arrays;

import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * Accepts peer nodes offering all the given services: the remote services while connected, else
 * the peer attribute "OfflineServices" (if disconnected nodes are to be shown at all).
 */
public class RuntimeServiceContextFilter {
	private final String[] services;
	private final boolean showDisconnected;

	public RuntimeServiceContextFilter(String[] services, boolean showDisconnected) {
		this.services = services;
		this.showDisconnected = showDisconnected;
	}

	public boolean select(IPeerNode node) {
		boolean connected = node.getConnectState() == 11;
		if (!connected && !showDisconnected) return false;
		String offered = connected ? node.getStringProperty("RemoteServices") : node.getPeer().getAttributes().get("OfflineServices"); //$NON-NLS-1$ //$NON-NLS-2$
		return services == null || Arrays.asList(offered != null ? offered.split("\\s*,\\s*") : new String[0]).containsAll(Arrays.asList(services)); //$NON-NLS-1$
	}
}
