package com.belretec.te.tcf.core.utils;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.Preferences;

/**
 * Utils class for checks of eclipse preferences.
 */
public final class PreferencesUtils {

	/**
	 * The eclipse debug preference node.
	 */
	public final static String ECLIPSE_DEBUG_PREFERENCE_NODE = "org.eclipse.debug.ui"; //$NON-NLS-1$

	/**
	 * The eclipse build before launch preference node.
	 */
	public final static String BUILD_BEFORE_LAUNCH_PREFERENCE_NODE = "org.eclipse.debug.ui.build_before_launch"; //$NON-NLS-1$

	/**
	 * Provides the eclipse preference build before launch.
	 *
	 * @return true if enabled by eclipse preferences.
	 */
	public static boolean isBuildBeforeLaunchEnabled() {
		boolean buildBeforeLaunchEnabled = false;
		IPreferencesService preferencesService = Platform.getPreferencesService();
		IEclipsePreferences rootPrefs = preferencesService.getRootNode();
		// might be null in some cases
		Preferences defaultDebugPrefsNode = rootPrefs.node("default").node(ECLIPSE_DEBUG_PREFERENCE_NODE); //$NON-NLS-1$
		if(defaultDebugPrefsNode != null) {
			// If the default scope lacks the key, the fallback stays false.
			buildBeforeLaunchEnabled = defaultDebugPrefsNode.getBoolean(BUILD_BEFORE_LAUNCH_PREFERENCE_NODE, buildBeforeLaunchEnabled);
		}
		Preferences instanceDebugPrefsNode = rootPrefs.node("instance").node(ECLIPSE_DEBUG_PREFERENCE_NODE); //$NON-NLS-1$
		boolean instanceBuildBeforeLaunchEnabled = false;
		if(instanceDebugPrefsNode != null) {
			// The instance scope value wins when set. Otherwise the default scope value is
			// returned, and false when neither scope has the key.
			instanceBuildBeforeLaunchEnabled = instanceDebugPrefsNode.getBoolean(BUILD_BEFORE_LAUNCH_PREFERENCE_NODE, buildBeforeLaunchEnabled);
		}
		return instanceBuildBeforeLaunchEnabled;
	}

	/**
	 * Adds the given preference listener to the debug preferences node.
	 *
	 * @param listener The preference listener. Must not be <code>null</code>.
	 */
	public static void addBuildBeforeLaunchPreferenceChangeListener(IEclipsePreferences.IPreferenceChangeListener listener) {
		if(listener != null) {
			// The listener is registered only on the instance scope, so changes in the default
			// scope are not reported. A null listener is ignored.
			InstanceScope.INSTANCE.getNode(ECLIPSE_DEBUG_PREFERENCE_NODE).addPreferenceChangeListener(listener);
		}
	}
}
