/* Stand-in for Target Explorer's locator node, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.nodes;

import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.ILocatorNode;

public class LocatorNode implements ILocatorNode {
	private final IPeer peer;

	public LocatorNode(IPeer peer) {
		this.peer = peer;
	}

	@Override
	public IPeer getPeer() {
		return peer;
	}

	@Override
	public String toString() {
		return peer.getName() != null ? peer.getName() : peer.getID();
	}
}
