/* Stand-in for Target Explorer's peer property tester, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.internal;

import java.util.Map;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * Namespace "org.eclipse.tcf.te.tcf.locator.peer": the property name is a peer attribute (e.g.
 * "Type", "Name", "ID"), compared with the expected value. Receiver: peer node, peer or map.
 */
public class PeerPropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (receiver instanceof IPeerNode) receiver = ((IPeerNode)receiver).getPeer();
		if (receiver instanceof IPeer) receiver = ((IPeer)receiver).getAttributes();
		Object value = receiver instanceof Map ? ((Map<?, ?>)receiver).get(property) : null;
		return expectedValue == null ? value != null : value != null && value.toString().equals(expectedValue.toString());
	}
}
