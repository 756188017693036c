/*
 * Shows a peer node only when the base validation delegate shows it and a platform is found whose
 * state is 1.
 */
package com.belretec.te.tcf.core.wrl.internal.delegates;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.te.tcf.core.wrl.WRLinuxUtils;

import org.eclipse.tcf.te.tcf.locator.delegates.PeerNodeValidationDelegate;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

public class PeerNodeDelegate extends PeerNodeValidationDelegate {

	@Override
    public boolean isVisible(IPeerNode peerNode) {
		// The lookup passes null rather than the peer node, so every node sees the same platform.
		IWRInstallRegistry.IWRPlatform platform = WRLinuxUtils.getPlatform(null);
		if(super.isVisible(peerNode) && platform != null && platform.getState() == 1){
			return true;
		}
		return false;
	}

}
