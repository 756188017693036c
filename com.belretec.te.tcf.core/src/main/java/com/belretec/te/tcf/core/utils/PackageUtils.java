package com.belretec.te.tcf.core.utils;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;

/**
 * Util class for common usage of wind river package registry.
 */
public final class PackageUtils {

	/**
	 * Provides the current installed Wind River Workbench.
	 *
	 * @return The Wind River Workbench or <code>null</code>.
	 * @see com.belretec.core.installregistry.IWRInstallRegistry
	 */
	public static IWRInstallRegistry.IWRPackage getCurrentWorkbench() {
		return WRInstallRegistryFactory.getInstance().getCurrentWorkbench();
	}

	/**
	 * Provides an Wind River installed platform specified by given name and
	 * version.
	 * @param name The name or <code>null</code> to get the
	 *             default platform of current workbench.
	 * @param version The version or <code>null</code> if only
	 *        name will be evaluated.
	 *
	 * @return The Wind River installed platforms or <code>null</code>.
	 * @see com.belretec.core.installregistry.IWRInstallRegistry
	 */
	public static IWRInstallRegistry.IWRPlatform getPlatform(String name, String version) {
		IWRInstallRegistry.IWRPlatform platform = null;
		// When a version is given, it is matched together with the name, and the first platform
		// returned wins if several match.
		if(version != null) {
			IWRInstallRegistry.IWRPlatform[] platforms = WRInstallRegistryFactory.getInstance().getPlatforms(name, version, true);
			if(platforms != null && platforms.length > 0) {
				platform = platforms[0];
			}
		} else {
			// Without a version only the name is used, and the registry's default platform for it
			// is returned.
			platform = WRInstallRegistryFactory.getInstance().getDefaultPlatform(name);
		}
		return platform;
	}
}
