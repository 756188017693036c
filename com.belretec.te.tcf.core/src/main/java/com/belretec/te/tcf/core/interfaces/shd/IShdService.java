package com.belretec.te.tcf.core.interfaces.shd;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.tcf.te.runtime.interfaces.IDisposable;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.services.interfaces.IService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * Also IDisposable, so its owner releases it through dispose. launch and stop return nothing;
 * their result arrives only through the callback.
 */
public interface IShdService extends IService, IDisposable {

	/**
	 * Launches the shd service.
	 *
	 * @param callback The callback or <code>null</code>.
	 * @param monitor The progress monitor or <code>null</code>.
	 */
	public void launch(ICallback callback, IProgressMonitor monitor);

	/**
	 * Stops the shd service.
	 *
	 * @param callback The callback or <code>null</code>.
	 * @param monitor The progress monitor or <code>null</code>.
	 */
	public void stop(ICallback callback, IProgressMonitor monitor);

	/**
	 * Get the peer model associated with the SHD service.
	 *
	 * @return The peer model or <code>null</code>.
	 */
	public IPeerNode getPeerModel();
}
