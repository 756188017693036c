/*
 * Supplies navigator labels and images for peers and peer nodes that WRLinuxUtils recognizes,
 * layered over AbstractLabelProviderDelegate. getText first tries a message key built from a
 * node-properties table row, and otherwise defers to the superclass. The two image methods first
 * apply the matching isHandled test and return null when it fails. For a handled peer node, an
 * image from a simulator service UI delegate wins over the plugin's own configuration image.
 */
package com.belretec.te.tcf.ui.wrl.navigator;

import com.belretec.te.tcf.core.wrl.WRLinuxUtils;
import com.belretec.te.tcf.ui.navigator.AbstractLabelProviderDelegate;
import com.belretec.te.tcf.ui.wrl.activator.UIPlugin;
import com.belretec.te.tcf.ui.wrl.nls.Messages;

import org.eclipse.swt.graphics.Image;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.te.runtime.services.ServiceUtils;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.utils.SimulatorUtils;
import org.eclipse.tcf.te.ui.controls.interfaces.ISimulatorServiceUIDelegate;
import org.eclipse.tcf.te.ui.tables.properties.NodePropertiesTableTableNode;

public class LabelProviderDelegate extends AbstractLabelProviderDelegate {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.ui.navigator.AbstractLabelProviderDelegate#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		// Rows of a node properties table may have a localized display text in Messages, looked up
		// by a key derived from the row.
		if (element instanceof NodePropertiesTableTableNode) {
			NodePropertiesTableTableNode tableNode = (NodePropertiesTableTableNode)element;
			StringBuilder sb = new StringBuilder("LabelProviderDelegate_NodePropertiesTable_"); //$NON-NLS-1$
			// The key is the prefix, the row name, an underscore, then the value with every dot
			// turned into an underscore. For name Type and value wrlinux this gives
			// LabelProviderDelegate_NodePropertiesTable_Type_wrlinux, a field declared in
			// Messages. A value such as a.b becomes a_b, since the key must match a Java field
			// name.
			sb.append(tableNode.name).append("_").append(tableNode.value.replaceAll("\\.", "_")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (Messages.hasString(sb.toString())) {
				return Messages.getString(sb.toString());
			}
		}

		// Reached for any other element, and for rows whose key has no matching field in Messages.
		return super.getText(element);
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.ui.navigator.AbstractLabelProviderDelegate#isHandledPeerNode(org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode,
	 *                                                                                          java.lang.String)
	 */
	@Override
    protected boolean isHandledPeerNode(IPeerNode peerNode, String osName) {
		// Either test suffices: an OS name of exactly wrlinux, or a match by WRLinuxUtils even
		// when the OS name differs or is null.
		if ("wrlinux".equals(osName) || WRLinuxUtils.isWRLinuxPeerNode(peerNode)) //$NON-NLS-1$
			return true;

		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.ui.navigator.AbstractLabelProviderDelegate#isHandledPeer(org.eclipse.tcf.protocol.IPeer)
	 */
	@Override
	protected boolean isHandledPeer(IPeer peer) {
		// Peers are judged only by WRLinuxUtils; there is no OS-name shortcut here as there is for
		// peer nodes.
		return WRLinuxUtils.isWRLinuxPeer(peer);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.ui.navigator.AbstractLabelProviderDelegate#getImageForPeerNode(org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode,
	 *                                                                                           java.lang.String)
	 */
	@Override
    protected Image getImageForPeerNode(IPeerNode peerNode, String osName) {
		// Stays null when the node is not handled, so the caller gets no image from this delegate.
		Image image = null;

		// Check each peer node. If one of them match our criteria, return the image.
		if (isHandledPeerNode(peerNode, osName)) {
			// Check if we can find a simulator service for the peer model
			SimulatorUtils.Result result = SimulatorUtils.getSimulatorService(peerNode);
			// A non-null result carries the simulator service. Its UI delegate, if any, provides
			// the image; a missing delegate or a null image leaves image null.
			if (result != null) {
				ISimulatorServiceUIDelegate delegate = ServiceUtils.getUIServiceDelegate(peerNode, result.service, ISimulatorServiceUIDelegate.class);
				image = delegate != null ? delegate.getImage() : null;
			}
			// Fallback for a handled node with no simulator service, or whose service produced no
			// image.
			if (image == null) {
				image = UIPlugin.getImage("WRLinuxConfigurationObject"); //$NON-NLS-1$
			}
		}

		return image;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.ui.navigator.AbstractLabelProviderDelegate#getImageForPeer(org.eclipse.tcf.protocol.IPeer)
	 */
	@Override
	protected Image getImageForPeer(IPeer peer) {
		Image image = null;

		// Check each peer. If one of them match our criteria, return the image.
		if (isHandledPeer(peer)) {
			// Unlike peer nodes, peers get a fixed image with no simulator lookup.
			image = UIPlugin.getImage("WRLinuxPeerObject"); //$NON-NLS-1$
		}

		return image;
	}

}
