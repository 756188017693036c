/* Stand-in for Target Explorer's peer node validation delegate, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.delegates;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * Decides whether peer nodes of a peer type are visible and valid. Subclasses are registered per
 * peer type at extension point org.eclipse.tcf.te.tcf.locator.peerNodeDelegates
 * (&lt;delegate class peerType/&gt;); by default nodes are visible and valid.
 */
public class PeerNodeValidationDelegate {
	private static Map<String, PeerNodeValidationDelegate> delegates;

	public boolean isVisible(IPeerNode peerNode) {
		return true;
	}

	public boolean isValid(IPeerNode peerNode) {
		return true;
	}

	/** The delegate registered for the peer type, or null. */
	public static synchronized PeerNodeValidationDelegate getDelegate(String peerType) {
		if (delegates == null) {
			delegates = new HashMap<String, PeerNodeValidationDelegate>();
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.tcf.te.tcf.locator.peerNodeDelegates")) { //$NON-NLS-1$
				try {
					delegates.put(e.getAttribute("peerType"), (PeerNodeValidationDelegate)e.createExecutableExtension("class")); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (CoreException ex) {
					Platform.getLog(PeerNodeValidationDelegate.class).log(ex.getStatus());
				}
			}
		}
		return delegates.get(peerType);
	}
}
