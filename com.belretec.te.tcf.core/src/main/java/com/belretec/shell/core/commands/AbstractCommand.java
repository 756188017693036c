package com.belretec.shell.core.commands;

import com.belretec.shell.core.interfaces.ICommand;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Base of the shell commands: parses the command line into the declared parameters, then runs
 * the command. An invalid command line is reported as error to the callback.
 */
public abstract class AbstractCommand implements ICommand {
	private static final String PLUGIN_ID = "com.belretec.te.tcf.core"; //$NON-NLS-1$

	/** Declares the parameters of the command. */
	protected abstract void declareParameters(CmdParameterFactory factory);

	/** Set once an error is reported: a subclass stops when its super.execute() has reported one. */
	protected boolean failed;

	/** Runs the command; the parameters hold the values of the command line. */
	protected abstract void execute(ICommand.DoneExecute callback);

	@Override
	public void execute(String[] args, DoneExecute done) {
		CmdParameterFactory factory = new CmdParameterFactory();
		declareParameters(factory);
		String error = factory.parse(args);
		if (error != null) {
			reportError(done, error);
		} else {
			execute(done);
		}
	}

	protected void reportSuccess(ICommand.DoneExecute callback, String output) {
		if (callback != null) callback.done(new Status(IStatus.OK, PLUGIN_ID, output));
	}

	protected void reportError(ICommand.DoneExecute callback, String message) {
		failed = true;
		if (callback != null) callback.done(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}

	protected void reportError(ICommand.DoneExecute callback, Throwable error) {
		if (callback != null) callback.done(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(error.getMessage()), error));
	}

	/**
	 * Returns the path; with absolute set, a relative path is resolved against the current
	 * directory of the process.
	 *
	 * @return The path or <code>null</code> when path is <code>null</code>.
	 */
	protected IPath getPath(String path, boolean absolute) {
		if (path == null) return null;
		return new Path(absolute ? new File(path.trim()).getAbsolutePath() : path.trim());
	}
}
