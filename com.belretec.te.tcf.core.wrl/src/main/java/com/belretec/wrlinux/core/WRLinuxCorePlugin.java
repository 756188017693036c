package com.belretec.wrlinux.core;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * The WR Linux core settings.
 */
public class WRLinuxCorePlugin {
	private static final String PLUGIN_ID = "com.belretec.wrlinux.core"; //$NON-NLS-1$

	/**
	 * The instance scope preferences of WR Linux (e.g. "sysroots": comma separated sysroot folders).
	 */
	public static IEclipsePreferences getPreferences() {
		return InstanceScope.INSTANCE.getNode(PLUGIN_ID);
	}
}
