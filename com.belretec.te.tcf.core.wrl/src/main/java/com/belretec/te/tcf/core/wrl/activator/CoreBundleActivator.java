package com.belretec.te.tcf.core.wrl.activator;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator.
 */
public class CoreBundleActivator implements BundleActivator {
	private static final String PLUGIN_ID = "com.belretec.te.tcf.core.wrl"; //$NON-NLS-1$

	// The plug-in bundle context accessor
	private static BundleContext context;

	/**
	 * The preferences of this plug-in.
	 */
	public static class ScopedPreferences {
		/** Sets the default value of a preference (default scope). */
		public void putDefaultString(String key, String value) {
			DefaultScope.INSTANCE.getNode(PLUGIN_ID).put(key, value);
		}
	}

	private static final ScopedPreferences preferences = new ScopedPreferences();

	public static BundleContext getContext() {
		return context;
	}

	/**
	 * Returns the unique identifier of this plug-in.
	 */
	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	public static ScopedPreferences getScopedPreferences() {
		return preferences;
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
	}
}
