/* Stand-in for CDT's GDB launch utilities, written from the callers in this project. */
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;

public class LaunchUtils {

	/**
	 * Runs "<gdb> --version" (gdb from the attribute org.eclipse.cdt.dsf.gdb.DEBUG_NAME, default "gdb")
	 * and answers the last version number ("13.1") of the first output line.
	 */
	public static String getGDBVersion(ILaunchConfiguration config) throws CoreException {
		String gdb = config.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", "gdb"); //$NON-NLS-1$ //$NON-NLS-2$
		String out;
		try {
			Process p = new ProcessBuilder(gdb, "--version").redirectErrorStream(true).start(); //$NON-NLS-1$
			out = new String(p.getInputStream().readAllBytes());
			p.waitFor();
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "tcf.stubs", "Cannot run '" + gdb + " --version': " + e.getMessage(), e)); //$NON-NLS-1$
		}
		String version = null;
		Matcher m = Pattern.compile("\\d+(\\.\\d+)+").matcher(out.split("\n")[0]); //$NON-NLS-1$ //$NON-NLS-2$
		while (m.find()) version = m.group();
		if (version == null) throw new CoreException(new Status(IStatus.ERROR, "tcf.stubs", "No GDB version in the output of '" + gdb + " --version': " + out)); //$NON-NLS-1$
		return version;
	}
}
