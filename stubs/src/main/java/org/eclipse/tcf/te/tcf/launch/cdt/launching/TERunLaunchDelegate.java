/* Stand-in for Target Explorer's remote CDT run launch delegate, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.launch.cdt.launching;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.tcf.te.tcf.launch.cdt.interfaces.IRemoteLaunchDelegate;
import org.eclipse.tcf.te.tcf.launch.cdt.interfaces.IRemoteTEConfigurationConstants;

/**
 * Runs the program at the configuration's remote path on the target. The target stand-in is this
 * machine: the program is started here and its output shows as a process of the launch.
 */
public class TERunLaunchDelegate implements ILaunchConfigurationDelegate {

	@Override
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		String path = remotePath(config);
		prerun(launch);
		exec(launch, path, path);
	}

	/**
	 * Runs the prerun template of each registered remote launch delegate whose file exists
	 * (extension point org.eclipse.tcf.te.tcf.launch.cdt.remoteLaunchDelegates) and waits for it.
	 */
	protected static void prerun(ILaunch launch) throws CoreException {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.tcf.te.tcf.launch.cdt.remoteLaunchDelegates")) { //$NON-NLS-1$
			IPath template = ((IRemoteLaunchDelegate)element.createExecutableExtension("class")).getPrerunTemplatePath(); //$NON-NLS-1$
			if (template == null || !template.toFile().isFile()) continue;
			int exit;
			try {
				exit = exec(launch, template.toOSString(), "sh", template.toOSString()).waitFor(); //$NON-NLS-1$
			} catch (InterruptedException e) {
				throw error("Interrupted while running " + template.toOSString()); //$NON-NLS-1$
			}
			if (exit != 0) throw error("The prerun script " + template.toOSString() + " failed with exit code " + exit + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/** The remote path of the configuration; an error if it is not set. */
	protected static String remotePath(ILaunchConfiguration config) throws CoreException {
		String path = config.getAttribute(IRemoteTEConfigurationConstants.ATTR_REMOTE_PATH, ""); //$NON-NLS-1$
		if (path.isEmpty()) throw error("The launch configuration '" + config.getName() + "' has no remote path of the program."); //$NON-NLS-1$ //$NON-NLS-2$
		return path;
	}

	/** Starts the command on the target (this machine) and adds it to the launch; its output goes to the console. */
	protected static Process exec(ILaunch launch, String label, String... cmd) throws CoreException {
		try {
			Process p = new ProcessBuilder(cmd).start();
			DebugPlugin.newProcess(launch, p, label);
			return p;
		} catch (IOException e) {
			throw error("Cannot start " + String.join(" ", cmd) + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	protected static CoreException error(String message) {
		return new CoreException(new Status(IStatus.ERROR, "tcf.stubs", message)); //$NON-NLS-1$
	}
}
