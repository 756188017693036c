/* Stand-in for Target Explorer's UI plug-in activator, written from the callers in this project. */
package org.eclipse.tcf.te.ui.activator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the stand-in bundle: shared images and dialog settings.
 */
public class UIPlugin extends AbstractUIPlugin {
	private static UIPlugin plugin;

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

	public static UIPlugin getDefault() {
		return plugin;
	}

	public static String getUniqueIdentifier() {
		return plugin != null ? plugin.getBundle().getSymbolicName() : "tcf.stubs"; //$NON-NLS-1$
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry registry) {
		registry.put("ActionConnect", imageDescriptorFromPlugin(getUniqueIdentifier(), "icons/elcl16/connect.png")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static Image getImage(String key) {
		return getDefault().getImageRegistry().get(key);
	}

	public static ImageDescriptor getImageDescriptor(String key) {
		return getDefault().getImageRegistry().getDescriptor(key);
	}
}
