package com.belretec.runtime.utils;

import org.eclipse.ui.PlatformUI;

/**
 * Facts about the running environment.
 */
public class UtilityEnvironment {

	/**
	 * Returns <code>true</code> when no workbench (and so no workbench display) is running.
	 */
	public static boolean isHeadless() {
		return !PlatformUI.isWorkbenchRunning();
	}
}
