/* Stand-in for Target Explorer's remote CDT gdb launch delegate, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.launch.cdt.launching;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.tcf.te.tcf.launch.cdt.interfaces.IRemoteTEConfigurationConstants;

/**
 * Debugs on the target stand-in (this machine) with this machine's gdb, run as a process of the
 * launch: its console takes gdb commands. Remote application: starts the program at the remote
 * path after the prerun script (stopping at main if so configured); attach: attaches to the configured PID; post-mortem:
 * opens the program with the core file. The gdb named by org.eclipse.cdt.dsf.gdb.DEBUG_NAME is
 * used when that file exists, else "gdb" from the PATH.
 */
public class TEGdbLaunchDelegate extends TERunLaunchDelegate {

	@Override
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		String gdb = config.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", "gdb"); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(gdb).isFile() ? gdb : "gdb"); //$NON-NLS-1$
		String type = config.getType().getIdentifier();
		if ("org.eclipse.cdt.launch.attachLaunchType".equals(type)) { //$NON-NLS-1$
			String pid = config.getAttribute(IRemoteTEConfigurationConstants.ATTR_REMOTE_PID, ""); //$NON-NLS-1$
			if (pid.isEmpty()) throw error("The launch configuration '" + config.getName() + "' has no process id to attach to."); //$NON-NLS-1$ //$NON-NLS-2$
			cmd.add("-p"); //$NON-NLS-1$
			cmd.add(pid);
		} else if ("org.eclipse.cdt.launch.postmortemLaunchType".equals(type)) { //$NON-NLS-1$
			String program = config.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""); //$NON-NLS-1$ //$NON-NLS-2$
			String core = config.getAttribute("org.eclipse.cdt.launch.COREFILE_PATH", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if (program.isEmpty() || core.isEmpty()) throw error("The launch configuration '" + config.getName() + "' needs both a program and a core file."); //$NON-NLS-1$ //$NON-NLS-2$
			cmd.add(program);
			cmd.add(core);
		} else {
			String path = remotePath(config);
			prerun(launch);
			if (config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", false)) { //$NON-NLS-1$
				cmd.add("-ex"); //$NON-NLS-1$
				cmd.add("break " + config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN_SYMBOL", "main")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			cmd.add("-ex"); //$NON-NLS-1$
			cmd.add("run"); //$NON-NLS-1$
			cmd.add("--args"); //$NON-NLS-1$
			cmd.add(path);
		}
		exec(launch, String.join(" ", cmd), cmd.toArray(new String[cmd.size()])); //$NON-NLS-1$
	}
}
