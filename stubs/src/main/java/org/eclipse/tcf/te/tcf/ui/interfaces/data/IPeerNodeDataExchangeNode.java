/* Stand-in for TCF UI's peer node data exchange interface, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.ui.interfaces.data;

import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode;

/**
 * A data exchange node that also exchanges its data with a peer node.
 */
public interface IPeerNodeDataExchangeNode extends IDataExchangeNode {
	void setupData(IPeerNode node);
	void extractData(IPeerNode node);
}
