package com.belretec.shell.core.interfaces;

import org.eclipse.core.runtime.IStatus;

/**
 * A shell command.
 */
public interface ICommand {

	/**
	 * Told once when a command is done.
	 */
	public interface DoneExecute {
		/**
		 * @param status OK with the command's output as message, or ERROR with the error message
		 *               (and exception, if any).
		 */
		public void done(IStatus status);
	}

	/**
	 * Runs the command with the given command line arguments (without the command name).
	 */
	public void execute(String[] args, DoneExecute done);
}
