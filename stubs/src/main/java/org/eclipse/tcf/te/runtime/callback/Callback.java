/* Stand-in for Target Explorer's callback, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.callback;

import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;

/**
 * Callback: the first done() runs {@link #internalDone(Object, IStatus)}
 * and then tells the parent callback (if any), passing on a result that was set.
 */
public class Callback implements ICallback {
	private final ICallback parent;
	private volatile Object result;
	private volatile boolean isDone;

	public Callback() {
		this(null);
	}

	public Callback(ICallback parentCallback) {
		this.parent = parentCallback;
	}

	@Override
	public final void done(Object caller, IStatus status) {
		synchronized (this) {
			if (isDone) return;
			isDone = true;
		}
		internalDone(caller, status);
		if (parent != null) {
			if (result != null) parent.setResult(result);
			parent.done(caller, status);
		}
	}

	/**
	 * Called once when done. Subclasses override it.
	 */
	protected void internalDone(Object caller, IStatus status) {
	}

	@Override
	public void setResult(Object result) {
		this.result = result;
	}

	@Override
	public Object getResult() {
		return result;
	}

	/**
	 * Returns a condition that holds once this callback is done or the monitor is canceled.
	 */
	public BooleanSupplier getDoneConditionTester(final IProgressMonitor monitor) {
		return () -> isDone || monitor != null && monitor.isCanceled();
	}
}
