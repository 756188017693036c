/* Stand-in for Target Explorer's model node factory, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.model.factory;

import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerModel;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.nodes.PeerNode;

/**
 * Creates model nodes for a node interface: a peer node for IPeerNode.class with the arguments
 * {peer model, peer}.
 */
public class Factory {
	private static final Factory instance = new Factory();

	public static Factory getInstance() {
		return instance;
	}

	@SuppressWarnings("unchecked")
	public <V> V newInstance(Class<V> nodeInterface, Object[] args) {
		if (nodeInterface == IPeerNode.class) return (V)new PeerNode((IPeerModel)args[0], (IPeer)args[1]);
		throw new IllegalArgumentException("No model node for " + nodeInterface.getName()); //$NON-NLS-1$
	}
}
