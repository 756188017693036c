/* Stand-in for TCF's Protocol class, written from the callers in this project. */
package org.eclipse.tcf.protocol;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.tcf.services.ILocator;

/**
 * The TCF dispatch thread and the local locator.
 */
public final class Protocol {
	static volatile Thread dispatchThread;

	// One thread runs all posted runnables in order.
	private static final ExecutorService queue = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "TCF Event Dispatcher"); //$NON-NLS-1$
		t.setDaemon(true);
		dispatchThread = t;
		return t;
	});

	// Nothing in this stand-in discovers peers, so the listeners are only kept.
	private static final ILocator locator = new ILocator() {
		final List<LocatorListener> listeners = new CopyOnWriteArrayList<LocatorListener>();

		@Override
		public void addListener(LocatorListener listener) {
			listeners.add(listener);
		}

		@Override
		public void removeListener(LocatorListener listener) {
			listeners.remove(listener);
		}
	};

	private Protocol() {
	}

	/**
	 * Returns the queue running the dispatch thread.
	 */
	public static ExecutorService getEventQueue() {
		return queue;
	}

	public static ILocator getLocator() {
		return locator;
	}

	public static boolean isDispatchThread() {
		return Thread.currentThread() == dispatchThread;
	}

	/**
	 * Runs the runnable later on the dispatch thread.
	 */
	public static void invokeLater(Runnable runnable) {
		queue.execute(runnable);
	}

	/**
	 * Runs the runnable on the dispatch thread and waits for it. Must not be called on the
	 * dispatch thread (it would wait for itself).
	 */
	public static void invokeAndWait(Runnable runnable) {
		if (isDispatchThread()) throw new IllegalStateException("invokeAndWait called on the dispatch thread"); //$NON-NLS-1$
		try {
			queue.submit(runnable).get();
		} catch (ExecutionException e) {
			throw new RuntimeException(e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
