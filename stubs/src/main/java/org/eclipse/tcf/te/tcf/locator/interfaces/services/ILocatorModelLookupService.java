/* Stand-in for Target Explorer's locator model lookup service, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.interfaces.services;

import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.ILocatorNode;

public interface ILocatorModelLookupService {
	/** The reported peer with the id, or null. */
	IPeer lkupPeerById(String id);

	/** The locator node with the peer's id or address (host and port), or null. */
	ILocatorNode lkupLocatorNode(IPeer peer);
}
