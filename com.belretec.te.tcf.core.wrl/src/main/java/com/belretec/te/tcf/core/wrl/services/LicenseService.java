/*
 * Gives the license service base a platform from a lookup that passes null and ignores the given
 * peer node, so every node gets the same platform.
 */
package com.belretec.te.tcf.core.wrl.services;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.te.tcf.core.services.AbstractLicenseService;
import com.belretec.te.tcf.core.wrl.WRLinuxUtils;

import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

public class LicenseService extends AbstractLicenseService {

	protected IWRInstallRegistry.IWRPlatform getPlatform(IPeerNode peerNode) {
		return WRLinuxUtils.getPlatform(null);
	}

}
