/*
 * Finds each org.eclipse.ui.startup extension that this bundle contributes, creates its class and
 * calls initializeDefaultPreferences directly, without waiting for workbench startup. It then
 * reads the debug UI's default scope and checks that launch-type filtering is switched on. The
 * filter list must hold exactly the five expected launch type ids.
 */
package com.belretec.te.tcf.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belretec.te.tests.OsgiRunner;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The startup class as plugin.xml registers it on org.eclipse.ui.startup.
 */
@RunWith(OsgiRunner.class)
public class StartupPreferenceInitializerTest {

	@Test
	public void launchTypeFilterDefaultsGetTheTypesButTheRemoteApplicationOneOfWRLinux() throws Exception {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup")) {
			// Filtering on the contributor skips startup classes of other bundles, for which the
			// cast would fail.
			if (element.getContributor().getName().equals("com.belretec.te.tcf.ui")) {
				((StartupPreferenceInitializer)element.createExecutableExtension("class")).initializeDefaultPreferences();
			}
		}
		IEclipsePreferences defaults = DefaultScope.INSTANCE.getNode("org.eclipse.debug.ui");
		assertEquals("true", defaults.get("org.eclipse.debug.ui.PREF_FILTER_LAUNCH_TYPES", null));
		// The list is stored comma-separated; a missing key gives "", which splits into a single
		// empty element and so fails the checks below.
		List<String> types = Arrays.asList(defaults.get("org.eclipse.debug.ui.PREF_FILTER_TYPE_LIST", "").split(","));
		// containsAll accepts extra ids; together with the size check that follows, the list must
		// hold exactly these five ids, barring duplicates.
		assertTrue(types.toString(), types.containsAll(Arrays.asList("org.eclipse.tcf.te.tcf.launch.type.remote.app", "org.eclipse.tcf.te.tcf.launch.type.attach",
				"org.eclipse.tcf.debug.LaunchConfigurationType", "org.eclipse.cdt.launch.launchGroup",
				"org.eclipse.ui.externaltools.ProgramLaunchConfigurationType")));
		// the WR Linux part (com.belretec.te.tcf.core.wrl) is there: its run/debug handlers open remote application configurations
		assertEquals(5, types.size());
	}
}
