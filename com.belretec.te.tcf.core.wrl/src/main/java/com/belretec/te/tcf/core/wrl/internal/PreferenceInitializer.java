/*
 * Supplies this bundle's default preference values: the preference runtime calls
 * initializeDefaultPreferences, which turns the QEMU simulator option on by default.
 */
package com.belretec.te.tcf.core.wrl.internal;

import com.belretec.te.tcf.core.wrl.activator.CoreBundleActivator;
import com.belretec.te.tcf.core.wrl.interfaces.IPreferenceConstants;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Default scoped preference initializer.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	@Override
    public void initializeDefaultPreferences() {
        // The default is stored as the string "true", not as a boolean value.
        CoreBundleActivator.getScopedPreferences().putDefaultString(IPreferenceConstants.PREF_QEMU_ENABLED, "true"); //$NON-NLS-1$
    }
}
