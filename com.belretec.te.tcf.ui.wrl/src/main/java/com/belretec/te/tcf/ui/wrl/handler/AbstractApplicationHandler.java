package com.belretec.te.tcf.ui.wrl.handler;

import com.belretec.te.tcf.ui.wrl.nls.Messages;

import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.core.interfaces.IPathMapResolverService;
import org.eclipse.tcf.te.tcf.launch.cdt.interfaces.IRemoteTEConfigurationConstants;
import org.eclipse.tcf.te.tcf.launch.cdt.preferences.IPreferenceKeys;
import org.eclipse.tcf.te.tcf.launch.cdt.utils.TEHelper;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

public abstract class AbstractApplicationHandler extends AbstractHandler {
	@Override
	protected String getLaunchTypeIdentifier() {
		return "org.eclipse.cdt.launch.remoteApplicationLaunchType"; //$NON-NLS-1$
	}

	@Override
	protected void initializeDefaults(ILaunchConfigurationWorkingCopy wc, IPeerNode peerNode, IProject project, String applicationPath) {
		super.initializeDefaults(wc, peerNode, project, applicationPath);

		// Set the remote path if the application path is provided.
		if (applicationPath != null) {
			// Compute the remote path using the path map resolver service
			String remotePath = null;
			// Maps the host application path to a target path. With no service, or no mapping
			// found, the remote path attribute is cleared.
			IPathMapResolverService svc = ServiceManager.getInstance().getService(peerNode, IPathMapResolverService.class);
			if (svc != null) {
				String targetPath = svc.findTargetPath(peerNode, applicationPath);
				if (targetPath != null)
					remotePath = targetPath;
			}

			// An empty mapped path is treated like no mapping, so the attribute is set to null
			// rather than to an empty string.
			if (remotePath != null && !"".equals(remotePath)) { //$NON-NLS-1$
				wc.setAttribute(IRemoteTEConfigurationConstants.ATTR_REMOTE_PATH, remotePath);
			} else {
				wc.setAttribute(IRemoteTEConfigurationConstants.ATTR_REMOTE_PATH, (String) null);
			}
		}

		// Set the default debugger and start mode
		wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "gdbserver"); //$NON-NLS-1$ //$NON-NLS-2$
		wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "remote"); //$NON-NLS-1$ //$NON-NLS-2$
		// Debug sessions stop at the symbol "main" set on the next line.
		wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", true); //$NON-NLS-1$
		wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN_SYMBOL", "main"); //$NON-NLS-1$ //$NON-NLS-2$

		// Set the gdbserver command for use with the debugger.
        wc.setAttribute(IRemoteTEConfigurationConstants.ATTR_GDBSERVER_COMMAND, TEHelper.getStringPreferenceValue(IPreferenceKeys.PREF_GDBSERVER_COMMAND));

        // Called with true as the first flag when defaults are first set.
        // updateLaunchConfigurationAttributes passes false.
        configureGDBServerPorts(peerNode, true, false, wc);
	}

	/**
	 * Sets the modified attributes.
	 *
	 * @param wc The launch configuration working copy. Must not be <code>null</code>.
	 * @param peerNode The peer node. Must not be <code>null</code>.
	 * @param project The project. Must not be <code>null</code>.
	 * @param applicationPath The absolute application path.
	 */
	@Override
	protected void updateLaunchConfigurationAttributes(ILaunchConfigurationWorkingCopy wc, IPeerNode peerNode, IProject project, String applicationPath) {
		super.updateLaunchConfigurationAttributes(wc, peerNode, project, applicationPath);

		// Run and debug modes are bound to separate delegates, so each launch mode picks its own
		// delegate without asking the user.
		wc.setPreferredLaunchDelegate(Collections.singleton(ILaunchManager.RUN_MODE), "org.eclipse.tcf.te.remotecdt.run"); //$NON-NLS-1$
		wc.setPreferredLaunchDelegate(Collections.singleton(ILaunchManager.DEBUG_MODE), "org.eclipse.tcf.te.remotecdt.debug"); //$NON-NLS-1$

        // Ports are reconfigured on every attribute update, not only when defaults are first set.
        configureGDBServerPorts(peerNode, false, false, wc);
	}

	/**
	 * Returns the launch configuration name prefix for traditional CDT launch configurations.
	 * <p>
	 * Implementation returns the properties file value with a trailing blank appended.
	 *
	 * @return The launch configuration name prefix.
	 */
	@Override
	protected String getLaunchConfigurationNamePrefix() {
		// The prefix is simply the properties value with a trailing blank
		return Messages.AbstractApplicationHandler_prefix + " "; //$NON-NLS-1$
	}
}
