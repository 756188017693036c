package com.belretec.core.license;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.license.interfaces.ILicenseLease;

/**
 * Licence checks. There is no licence server, so every lease is refused.
 */
public class LicenseUtility {

	/**
	 * Returns the basic feature of the platform (never <code>null</code>, so a check is always made).
	 */
	public static LicenseFeature getBasicFeature(IWRInstallRegistry.IWRPlatform platform) {
		return new LicenseFeature(platform != null ? platform.getSubType() + "_" + platform.getVersion() : "basic"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Asks for a lease of the feature. Always refused: there is no licence server.
	 */
	public static ILicenseLease pingLicense(final LicenseFeature feature, final String usage, Object context, int options) {
		return new ILicenseLease() {
			@Override
			public boolean isOk() {
				return false;
			}

			@Override
			public String getErrorMessage() {
				return "No licence for feature '" + feature.getName() + "' (" + usage + "): there is no licence server."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		};
	}
}
