package com.belretec.te.tcf.core.services;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.license.LicenseFeature;
import com.belretec.core.license.LicenseUtility;
import com.belretec.core.license.interfaces.ILicenseLease;
import com.belretec.te.tcf.core.activator.CoreBundleActivator;
import com.belretec.te.tcf.core.interfaces.ILicenseService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.services.AbstractService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * A common base class for license service implementations.
 * <p>
 * Operation result messages and status changes are always reported to the
 * caller when assigning a valid callback instance to an operation call.
 */
public abstract class AbstractLicenseService extends AbstractService implements ILicenseService {


	/**
	 * Returns the platform based on the given peer model.
	 *
	 * @param peerNode The peer model.
	 *
	 * @return The platform or <code>null</code>.
	 */
	protected abstract IWRInstallRegistry.IWRPlatform getPlatform(IPeerNode peerNode);

	/**
	 * Returns the license feature for the given platform.
	 *
	 * @param platform The platform.
	 *
	 * @return The license feature or <code>null</code>.
	 */
	// Override to handle a license feature that is not in the basic format
	protected LicenseFeature getLicenseFeature(IWRInstallRegistry.IWRPlatform platform) {
		return LicenseUtility.getBasicFeature(platform);
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.core.interfaces.ILicenseService#checkLicense(org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode, java.lang.String, org.eclipse.tcf.te.runtime.interfaces.callback.ICallback, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public final IStatus checkLicense(IPeerNode peerNode, String usageString, ICallback callback, IProgressMonitor monitor) {
		// The platform may be null and is still passed to getLicenseFeature, so overrides must
		// handle a null platform.
		IWRInstallRegistry.IWRPlatform platform = getPlatform(peerNode);
		LicenseFeature licenseFeature = getLicenseFeature(platform);
		IStatus rc = Status.OK_STATUS;
		// With no license feature there is no ping, and the result stays OK.
		if (licenseFeature != null) {
			// Ping option flags; the wrlinux platform adds flag 2
			int additionalPingOptions = 1;
			if (platform != null && "wrlinux".equals(platform.getSubType())) { //$NON-NLS-1$
				// Flag 1 is always set; for the wrlinux subtype the options become 3.
				additionalPingOptions |= 2;
			}
			ILicenseLease lease = LicenseUtility.pingLicense(licenseFeature, usageString, null, additionalPingOptions);
			if (!lease.isOk()) {
				// Only a failed lease changes the result, and its message becomes the status text.
				rc = new Status(IStatus.ERROR, CoreBundleActivator.getUniqueIdentifier(), lease.getErrorMessage());
			}
		}
		// Inform caller if a callback is given
		if (callback != null) {
			// The callback receives the same status that is returned, including OK.
			callback.done(this, rc);
		}
		return rc;
	}

}
