/* Stand-in for Target Explorer's peer model listener, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.interfaces;

import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerModel;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

public interface IPeerModelListener {
	/** A node was added (added true) or removed (added false). */
	void modelChanged(IPeerModel model, IPeerNode peerNode, boolean added);

	void modelDisposed(IPeerModel model);
}
