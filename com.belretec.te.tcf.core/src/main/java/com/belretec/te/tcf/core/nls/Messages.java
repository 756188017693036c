/*
 * Holds the externalized user-facing strings. When the class loads, the static block has NLS fill
 * each public static field from the Messages properties bundle.
 */
package com.belretec.te.tcf.core.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings management.
 */
public class Messages extends NLS {
	/**
	 * Must match the bundle's base name, because NLS matches each field name to a key in that
	 * bundle.
	 */
	private static final String BUNDLE_NAME = "com.belretec.te.tcf.core.nls.Messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	// --- Externalized Strings ---
	public static String AbstractLocalAgent_output;
	public static String AbstractLocalAgent_error_invalidLocation;
	public static String AbstractAgentLauncher_launch_command;
	public static String AbstractAgentLauncher_trace;
	public static String CoreBundleActivator_error_startShdAgent;
	public static String CoreBundleActivator_error_possibleCause;
	public static String ValueAddLauncher_error_mkdirs;
	public static String ValueAddLauncher_error_cfgFileID;
	public static String ValueAddLauncher_error_cfgFilePath;
	public static String ValueAddLauncher_error_cfgFile;
	public static String AbstractConnectionCommand_error_non_ui;
}
