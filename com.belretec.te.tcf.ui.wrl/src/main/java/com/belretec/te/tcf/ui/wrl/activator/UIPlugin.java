package com.belretec.te.tcf.ui.wrl.activator;

import com.belretec.te.tcf.ui.wrl.handler.LaunchConfigurationListener;
import com.belretec.te.tcf.ui.wrl.internal.ImageConsts;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.tcf.te.runtime.tracing.TraceHandler;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class UIPlugin extends AbstractUIPlugin {
	// The shared instance
	private static UIPlugin plugin;
	// The tracing handler instance of this plug-in
	private static volatile TraceHandler traceHandler;
	// Sets the launch configuration defaults of the handled CDT launch types
	private LaunchConfigurationListener launchConfigurationListener;

	public static UIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the unique identifier of this plug-in (also before the plug-in is started).
	 */
	public static String getUniqueIdentifier() {
		return "com.belretec.te.tcf.ui.wrl"; //$NON-NLS-1$
	}

	public static TraceHandler getTraceHandler() {
		if (traceHandler == null) {
			traceHandler = new TraceHandler(getUniqueIdentifier());
		}
		return traceHandler;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		launchConfigurationListener = new LaunchConfigurationListener();
		DebugPlugin.getDefault().getLaunchManager().addLaunchConfigurationListener(launchConfigurationListener);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		DebugPlugin.getDefault().getLaunchManager().removeLaunchConfigurationListener(launchConfigurationListener);
		launchConfigurationListener = null;
		plugin = null;
		super.stop(context);
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry registry) {
		register(registry, ImageConsts.IMAGE_DIR_OBJ, ImageConsts.WRLINUX_CONFIGURATION);
		register(registry, ImageConsts.IMAGE_DIR_OBJ, ImageConsts.WRLINUX_PEER);
		register(registry, ImageConsts.IMAGE_DIR_OBJ, ImageConsts.QEMU);
		register(registry, ImageConsts.IMAGE_DIR_ETOOL, ImageConsts.NEW_WRLINUX_CONFIGURATION);
	}

	// Registers the image icons/<dir><key>.png under its key
	private void register(ImageRegistry registry, String dir, String key) {
		registry.put(key, imageDescriptorFromPlugin(getUniqueIdentifier(), ImageConsts.IMAGE_DIR_ROOT + dir + key + ".png")); //$NON-NLS-1$
	}

	/**
	 * Returns the image registered under the key.
	 */
	public static Image getImage(String key) {
		return getDefault().getImageRegistry().get(key);
	}
}
