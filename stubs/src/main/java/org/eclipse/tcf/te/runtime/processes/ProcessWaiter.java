/* Stand-in for Target Explorer's process waiter, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.processes;

import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;

/**
 * Waits for a process to exit and tells the callback (result: the exit code as Integer).
 * When interrupted the callback gets a cancel status and no result.
 */
public class ProcessWaiter extends Thread {
	private final Process process;
	private final ICallback callback;
	private volatile boolean finished;

	public ProcessWaiter(Process process, ICallback callback) {
		super("Process waiter"); //$NON-NLS-1$
		this.process = process;
		this.callback = callback;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			int exitCode = process.waitFor();
			callback.setResult(Integer.valueOf(exitCode));
			finished = true;
			callback.done(this, Status.OK_STATUS);
		} catch (InterruptedException e) {
			// Keep the interrupted state visible to isInterrupted()
			interrupt();
			finished = true;
			callback.done(this, Status.CANCEL_STATUS);
		}
	}

	public boolean isFinished() {
		return finished;
	}
}
