/* Stand-in for Target Explorer's locator model, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.nodes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.services.ILocator;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.ILocatorModel;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.ILocatorNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.ILocatorModelLookupService;

/**
 * The peers the locator reported (added or changed, until removed). The model is its own lookup
 * service.
 */
public class LocatorModel implements ILocatorModel, ILocatorModelLookupService, ILocator.LocatorListener {
	private final Map<String, ILocatorNode> nodes = new LinkedHashMap<String, ILocatorNode>();

	public LocatorModel() {
		Protocol.getLocator().addListener(this);
	}

	@Override
	public synchronized ILocatorNode[] getLocatorNodes() {
		return nodes.values().toArray(new ILocatorNode[nodes.size()]);
	}

	@Override
	public <V> V getService(Class<V> serviceInterface) {
		return serviceInterface.isInstance(this) ? serviceInterface.cast(this) : null;
	}

	@Override
	public synchronized IPeer lkupPeerById(String id) {
		ILocatorNode node = nodes.get(id);
		return node != null ? node.getPeer() : null;
	}

	@Override
	public synchronized ILocatorNode lkupLocatorNode(IPeer peer) {
		for (ILocatorNode node : nodes.values()) {
			Map<String, String> attrs = node.getPeer().getAttributes();
			if (node.getPeer().getID().equals(peer.getID())
					|| attrs.get(IPeer.ATTR_IP_HOST) != null && attrs.get(IPeer.ATTR_IP_HOST).equals(peer.getAttributes().get(IPeer.ATTR_IP_HOST))
						&& Objects.equals(attrs.get(IPeer.ATTR_IP_PORT), peer.getAttributes().get(IPeer.ATTR_IP_PORT))) {
				return node;
			}
		}
		return null;
	}

	@Override
	public synchronized void peerAdded(IPeer peer) {
		nodes.put(peer.getID(), new LocatorNode(peer));
	}

	@Override
	public void peerChanged(IPeer peer) {
		peerAdded(peer);
	}

	@Override
	public synchronized void peerRemoved(String id) {
		nodes.remove(id);
	}

	@Override
	public void peerHeartBeat(String id) {
	}
}
