package com.belretec.te.tcf.ui.activator;

import com.belretec.te.tcf.ui.images.ImageConsts;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class UIPlugin extends AbstractUIPlugin {
	// The shared instance
	private static UIPlugin plugin;

	public static UIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the unique identifier of this plug-in (also before the plug-in is started).
	 */
	public static String getUniqueIdentifier() {
		return "com.belretec.te.tcf.ui"; //$NON-NLS-1$
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry registry) {
		register(registry, ImageConsts.IMAGE_DIR_OVR, ImageConsts.ATTACHED_OVR);
		register(registry, ImageConsts.IMAGE_DIR_OVR, ImageConsts.CONNECTED_OVR);
		register(registry, ImageConsts.IMAGE_DIR_OBJ, ImageConsts.PROJECT);
		register(registry, ImageConsts.IMAGE_DIR_OBJ, ImageConsts.MODULE);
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
