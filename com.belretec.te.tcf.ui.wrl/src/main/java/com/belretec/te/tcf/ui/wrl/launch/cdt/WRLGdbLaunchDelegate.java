package com.belretec.te.tcf.ui.wrl.launch.cdt;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.tcf.te.runtime.persistence.history.HistoryManager;
import org.eclipse.tcf.te.tcf.launch.cdt.interfaces.IRemoteTEConfigurationConstants;
import org.eclipse.tcf.te.tcf.launch.cdt.launching.TEGdbLaunchDelegate;

/**
 * A launch delegate subclass that adds history entry in addition to normal processing.
 */
public class WRLGdbLaunchDelegate extends TEGdbLaunchDelegate {
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.core.model.LaunchDelegate#launch(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// Almost the default behavior.
		super.launch(config, mode, launch, monitor);

		// Just add a history entry and remove old ones.
		final String peerId = config.getAttribute(IRemoteTEConfigurationConstants.ATTR_REMOTE_CONNECTION, (String) null);
		// Configurations without a remote connection attribute get null here and leave no history
		// entry.
		if (peerId != null) {
			// This runs only after super.launch returns, so a launch that throws a CoreException
			// records no history entry.
			HistoryManager.getInstance().add(peerId, config.getName(), 5);
		}
	}
}
