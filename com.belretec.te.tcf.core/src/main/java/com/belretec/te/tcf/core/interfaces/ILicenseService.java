package com.belretec.te.tcf.core.interfaces;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.services.interfaces.IService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * TCF model license service.
 */
public interface ILicenseService extends IService {

	/**
	 * Performs a license ping for the given peer node's platform
	 *
	 * @param peerNode The peer model. Must not be <code>null</code>.
	 * @param usageString A string to pass to the license server to associate with this license ping
	 * @param callback The callback or <code>null</code>.
	 * @param monitor The progress monitor or <code>null</code>.
	 *
	 * @return The resulting status
	 */
	public IStatus checkLicense(IPeerNode peerNode, String usageString, ICallback callback, IProgressMonitor monitor);
}
