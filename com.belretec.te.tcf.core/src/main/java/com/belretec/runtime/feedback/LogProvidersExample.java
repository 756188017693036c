package com.belretec.runtime.feedback;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Example of the feedback tool's part (the tool is not here): prints the log files of each log
 * provider registered on com.belretec.runtime.logProviders, then tells the provider that its
 * temporary files have expired. Application com.belretec.te.tcf.core.logProvidersExample.
 */
public class LogProvidersExample implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("com.belretec.runtime.logProviders")) { //$NON-NLS-1$
			AbstractLogProvider provider = (AbstractLogProvider)element.createExecutableExtension("class"); //$NON-NLS-1$
			System.out.println(element.getAttribute("id") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			for (IPath path : provider.getLogLocations()) System.out.println("  " + path.toOSString()); //$NON-NLS-1$
			provider.notifyTempFilesExpired();
		}
		return EXIT_OK;
	}

	@Override
	public void stop() {
	}
}
