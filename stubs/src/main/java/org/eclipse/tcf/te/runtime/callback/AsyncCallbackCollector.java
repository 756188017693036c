/* Stand-in for Target Explorer's asynchronous callback collector, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.callback;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;

/**
 * Collects callbacks: once {@link #initDone()} was called and every collected callback is done,
 * the parent callback is told (through the invocation delegate) with the first error status, or OK.
 */
public class AsyncCallbackCollector {

	/**
	 * Runs the parent callback's notification, e.g. on the dispatch thread.
	 */
	public interface ICallbackInvocationDelegate {
		void invoke(Runnable runnable);
	}

	/**
	 * A callback that adds itself to the collector and reports to it when done.
	 */
	public static class SimpleCollectorCallback extends Callback {
		private final AsyncCallbackCollector collector;

		public SimpleCollectorCallback(AsyncCallbackCollector collector) {
			this.collector = collector;
			collector.add(this);
		}

		@Override
		protected void internalDone(Object caller, IStatus status) {
			collector.remove(this, status);
		}
	}

	private final ICallback parent;
	private final ICallbackInvocationDelegate delegate;
	private final List<ICallback> pending = new ArrayList<ICallback>();
	private IStatus status = Status.OK_STATUS;
	private boolean initDone;
	private boolean finished;

	public AsyncCallbackCollector(ICallback parentCallback, ICallbackInvocationDelegate delegate) {
		this.parent = parentCallback;
		this.delegate = delegate;
	}

	synchronized void add(ICallback callback) {
		pending.add(callback);
	}

	void remove(ICallback callback, IStatus status) {
		synchronized (this) {
			pending.remove(callback);
			if (this.status.isOK() && status != null && !status.isOK()) this.status = status;
		}
		check();
	}

	/**
	 * Marks that all callbacks have been added.
	 */
	public void initDone() {
		synchronized (this) {
			initDone = true;
		}
		check();
	}

	private void check() {
		final IStatus s;
		synchronized (this) {
			if (!initDone || finished || !pending.isEmpty()) return;
			finished = true;
			s = status;
		}
		Runnable r = () -> parent.done(this, s);
		if (delegate != null) delegate.invoke(r);
		else r.run();
	}
}
