/* Stand-in for Target Explorer's process launcher, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.processes;

/**
 * Launches an external process from a command line and an environment.
 */
public class ProcessLauncher {
	protected final String[] command;
	protected final String[] environment;

	/**
	 * @param command The command and its arguments.
	 * @param environment The environment ("NAME=value") or <code>null</code> to inherit it.
	 * @param flags Launch flags (none are known to this stand-in).
	 */
	public ProcessLauncher(String[] command, String[] environment, int flags) {
		this.command = command;
		this.environment = environment;
	}

	/**
	 * Starts the process.
	 */
	public void launch() throws Throwable {
		Runtime.getRuntime().exec(command, environment);
	}
}
