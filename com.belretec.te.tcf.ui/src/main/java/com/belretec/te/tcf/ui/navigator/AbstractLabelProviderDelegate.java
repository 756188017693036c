package com.belretec.te.tcf.ui.navigator;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.graphics.Image;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.ILocatorNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.ui.navigator.PeerLabelProviderDelegate;

/**
 * TCF UI navigator label provider delegate implementation.
 */
public abstract class AbstractLabelProviderDelegate extends PeerLabelProviderDelegate {

	/**
	 * Test if the specified peer node is handled by the delegate.
	 *
	 * @param node The peer node or <code>null</code>.
	 * @param type The peers "Type" property. Must not be <code>null</code> for a valid node.
	 *
	 * @return <code>True</code> if the delegate can handle it, <code>false</code> otherwise.
	 */
	protected abstract boolean isHandledPeerNode(IPeerNode node, String type);
 
	/**
	 * Test if the specified peer is handled by the delegate.
	 *
	 * @param peer The peer or <code>null</code>.
	 *
	 * @return <code>True</code> if the delegate can handle it, <code>false</code> otherwise.
	 */
	protected abstract boolean isHandledPeer(IPeer peer);

	/**
	 * Returns the image for the given peer node.
	 * <p>
	 * The caller is responsible for disposing the image once not used anymore.
	 *
	 * @param node The peer node. Must not be <code>null</code>.
	 * @param type The peer "Type" attribute.
	 * @return The image or <code>null</code>.
	 */
	protected abstract Image getImageForPeerNode(IPeerNode node, String type);

	/**
	 * Returns the image for the given peer.
	 * <p>
	 * The caller is responsible for disposing the image once not used anymore.
	 *
	 * @param peer The peer. Must not be <code>null</code>.
	 * @return The image or <code>null</code>.
	 */
	protected abstract Image getImageForPeer(IPeer peer);

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(final Object element) {
		if (element instanceof IPeerNode) {
			// Determine the peer type
			final AtomicReference<String> type = new AtomicReference<String>();
			// The peer attributes are read on the TCF dispatch thread. invokeAndWait blocks until
			// the run is done, so type is set before it is read below.
			Protocol.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					// If the peer has no Type attribute the value is null, and subclasses receive
					// that null.
					type.set(((IPeerNode)element).getPeer().getAttributes().get("Type")); //$NON-NLS-1$
				}
			});

			// A peer node that is not handled gets null, not the parent's image.
			return isHandledPeerNode((IPeerNode)element, type.get()) ? getImageForPeerNode((IPeerNode)element, type.get()) : null;
		} else if (element instanceof ILocatorNode) {
			// Locator nodes are judged by their peer alone, with no Type lookup.
			return isHandledPeer(((ILocatorNode)element).getPeer()) ? getImageForPeer(((ILocatorNode)element).getPeer()) : null;
		}

		// Every other element falls back to the parent delegate.
		return super.getImage(element);
	}
}
