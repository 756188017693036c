/*
 * Adds default launch-type filters to the debug UI preferences, so that the listed launch
 * configuration types are filtered out of launch lists by default. The work can run in two ways:
 * as a preference initializer, or at early workbench startup, where earlyStartup hands
 * initializeDefaultPreferences to the display thread. Both paths set only defaults, so values the
 * user has chosen still take precedence.
 */
package com.belretec.te.tcf.ui.internal;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.Bundle;

/**
 * Preference initializer implementation.
 */
public class StartupPreferenceInitializer extends AbstractPreferenceInitializer implements IStartup {
	@SuppressWarnings("deprecation")
	@Override
	public void earlyStartup() {
		// syncExec blocks this early-startup thread until the UI thread has finished running the
		// initializer.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				initializeDefaultPreferences();
			}
		});
    }

	/**
	 * Initializes the default preferences.
	 */
	public void initializeDefaultPreferences() {
		// Defaults go into the debug UI plug-in's own preference node, not this plug-in's node.
		IPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE, "org.eclipse.debug.ui"); //$NON-NLS-1$
		Assert.isNotNull(store);

		store.setDefault("org.eclipse.debug.ui.PREF_FILTER_LAUNCH_TYPES", true); //$NON-NLS-1$

		String[] types = new String[]{
				"org.eclipse.tcf.te.tcf.launch.type.remote.app", //$NON-NLS-1$
				"org.eclipse.tcf.te.tcf.launch.type.attach", //$NON-NLS-1$
				"org.eclipse.tcf.debug.LaunchConfigurationType", //$NON-NLS-1$
				"org.eclipse.cdt.launch.remoteApplicationLaunchType", //$NON-NLS-1$
				"org.eclipse.cdt.launch.launchGroup", //$NON-NLS-1$
				"org.eclipse.ui.externaltools.ProgramLaunchConfigurationType" //$NON-NLS-1$
		};

		// Get the list of types
		String typeList = store.getDefaultString("org.eclipse.debug.ui.PREF_FILTER_TYPE_LIST"); //$NON-NLS-1$
		// Set only when an id is appended, so the stored default is rewritten only when it
		// actually changed.
		boolean updateList = false;

		for (String typeId : types) {
			// Don't filter the remote application launch type when the wrlinux plug-in
			// is available.
			if ("org.eclipse.cdt.launch.remoteApplicationLaunchType".equals(typeId)) { //$NON-NLS-1$
				Bundle bundle = Platform.getBundle("com.belretec.te.tcf.core.wrl"); //$NON-NLS-1$
				// Any state from RESOLVED upward (resolved, starting, stopping, active) counts as
				// available; an installed or uninstalled bundle does not.
				if (bundle != null && bundle.getState() >= Bundle.RESOLVED) {
					continue;
				}
			}

			// An empty list starts with the first id, and later ids are joined with commas; for
			// example "" becomes "x", then "x,y".
			if ("".equals(typeList)) { //$NON-NLS-1$
				typeList = typeId;
				updateList = true;
			} else {
				// The match is a substring test over the whole comma-joined text, so any entry
				// that textually contains typeId also counts as already present.
				if (!typeList.contains(typeId)) {
					typeList = typeList + ',' + typeId;
					updateList = true;
				}
			}
		}

		if (updateList) {
			store.setDefault("org.eclipse.debug.ui.PREF_FILTER_TYPE_LIST", typeList); //$NON-NLS-1$
		}
    }

}
