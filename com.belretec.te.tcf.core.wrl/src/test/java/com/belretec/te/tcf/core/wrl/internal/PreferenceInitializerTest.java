/*
 * Checks that the preference initializer registered in plugin.xml makes the QEMU simulator enabled
 * by default in this bundle's preferences.
 */
package com.belretec.te.tcf.core.wrl.internal;

import static org.junit.Assert.assertEquals;

import com.belretec.te.tcf.core.wrl.interfaces.IPreferenceConstants;
import com.belretec.te.tests.OsgiRunner;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The preference initializer as plugin.xml registers it.
 */
@RunWith(OsgiRunner.class)
public class PreferenceInitializerTest {

	@Test
	public void qemuSimulatorIsEnabledByDefault() {
		// Both null arguments read through the default scope search order.
		assertEquals("true", Platform.getPreferencesService().getString("com.belretec.te.tcf.core.wrl", IPreferenceConstants.PREF_QEMU_ENABLED, null, null));
	}
}
