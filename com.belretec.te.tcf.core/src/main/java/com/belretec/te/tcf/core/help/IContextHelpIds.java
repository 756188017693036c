package com.belretec.te.tcf.core.help;

import com.belretec.te.tcf.core.activator.CoreBundleActivator;

/**
 * Context sensitive help Ids
 */
public interface IContextHelpIds {
	// The context sensitivity help id prefix
	public static final String PREFIX = CoreBundleActivator.getUniqueIdentifier() + "."; //$NON-NLS-1$
	// --- Common dialog and wizard messages ---
	public static final String MESSAGE_SHD_LAUNCH_FAILED = PREFIX + "status.messageShdLaunchFailed"; //$NON-NLS-1$
}
