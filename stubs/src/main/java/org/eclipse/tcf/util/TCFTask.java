/* Stand-in for TCF's task utility, written from the callers in this project. */
package org.eclipse.tcf.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.tcf.protocol.Protocol;

/**
 * A task that runs on the dispatch thread (posted when created) and ends with
 * {@link #done(Object)} or {@link #error(Throwable)}; other threads wait for it with get().
 */
public abstract class TCFTask<V> implements Runnable, Future<V> {
	private V result;
	private Throwable error;
	private boolean isDone;
	private boolean canceled;

	public TCFTask() {
		Protocol.invokeLater(() -> {
			try {
				run();
			} catch (Throwable e) {
				error(e);
			}
		});
	}

	public synchronized void done(V result) {
		if (isDone) return;
		this.result = result;
		isDone = true;
		notifyAll();
	}

	public synchronized void error(Throwable error) {
		if (isDone) return;
		this.error = error;
		isDone = true;
		notifyAll();
	}

	@Override
	public synchronized boolean cancel(boolean mayInterruptIfRunning) {
		if (isDone) return false;
		canceled = true;
		error(new CancellationException());
		return true;
	}

	@Override
	public synchronized boolean isCancelled() {
		return canceled;
	}

	@Override
	public synchronized boolean isDone() {
		return isDone;
	}

	/**
	 * Unlike TCF's TCFTask, which rejects get() on the dispatch thread, this stub has no thread
	 * check, so such a call blocks that thread and, if the task is not yet done, its posted run()
	 * never starts.
	 */
	@Override
	public synchronized V get() throws InterruptedException, ExecutionException {
		while (!isDone) wait();
		return result();
	}

	@Override
	public synchronized V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		long end = System.currentTimeMillis() + unit.toMillis(timeout);
		while (!isDone) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) throw new TimeoutException();
			wait(left);
		}
		return result();
	}

	private V result() throws ExecutionException {
		if (error instanceof CancellationException) throw (CancellationException)error;
		if (error != null) throw new ExecutionException(error);
		return result;
	}
}
