/* Stand-in for TCF UI's peer label provider delegate, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.ui.navigator;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.tcf.te.runtime.services.interfaces.delegates.ILabelProviderDelegate;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * Label provider delegate for peer nodes: the text is the node name.
 */
public class PeerLabelProviderDelegate extends LabelProvider implements ILabelProviderDelegate {

	@Override
	public String getText(Object element) {
		return element instanceof IPeerNode ? ((IPeerNode)element).getName() : super.getText(element);
	}
}
