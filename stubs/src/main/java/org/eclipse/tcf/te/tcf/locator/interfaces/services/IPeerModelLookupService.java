/* Stand-in for Target Explorer's peer model lookup service, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.interfaces.services;

import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

public interface IPeerModelLookupService {
	/** The node of the peer with the id, or null. */
	IPeerNode lkupPeerModelById(String id);
}
