/* Stand-in for Target Explorer's value-add launcher, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.core.va;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Starts the external value-add program: the executable, then the arguments subclasses add,
 * with the extra environment variables subclasses give.
 */
public class ValueAddLauncher {
	private final String peerId;
	private final IPath path;

	public ValueAddLauncher(String peerId, IPath path, String label) {
		this.peerId = peerId;
		this.path = path;
	}

	protected final String getPeerId() {
		return peerId;
	}

	/** Starts the process; its error output is merged into its standard output. */
	public Process launch() throws ValueAddException {
		List<String> command = new ArrayList<String>();
		addToCommand(command, path.toOSString());
		addCommandLineParameters(command);
		addLoggingCommandLineParameters(command);
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		String[] envp = getEnvironmentVariables();
		if (envp != null) {
			for (String var : envp) {
				int i = var.indexOf('=');
				if (i > 0) builder.environment().put(var.substring(0, i), var.substring(i + 1));
			}
		}
		try {
			return builder.start();
		} catch (IOException e) {
			throw new ValueAddException(e);
		}
	}

	protected void addCommandLineParameters(List<String> command) throws ValueAddException {
	}

	protected void addLoggingCommandLineParameters(List<String> command) throws ValueAddException {
	}

	protected void addToCommand(List<String> command, String argument) {
		command.add(argument);
	}

	/** Extra environment variables ("NAME=value"), or null. */
	protected String[] getEnvironmentVariables() {
		return null;
	}
}
