/* Stand-in for Target Explorer's locator model manager, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.model;

import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.ILocatorModel;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerModel;
import org.eclipse.tcf.te.tcf.locator.nodes.LocatorModel;
import org.eclipse.tcf.te.tcf.locator.nodes.PeerModel;

/**
 * The peer model (read from the static peers at first use) and the locator model.
 */
public class ModelManager {
	private static PeerModel peerModel;
	private static LocatorModel locatorModel;

	public static synchronized IPeerModel getPeerModel() {
		if (peerModel == null) {
			peerModel = new PeerModel();
			peerModel.refresh(null);
		}
		return peerModel;
	}

	public static synchronized ILocatorModel getLocatorModel() {
		if (locatorModel == null) locatorModel = new LocatorModel();
		return locatorModel;
	}
}
