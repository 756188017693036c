/* Stand-in for Target Explorer's executor utilities, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.concurrent.util;

import java.util.function.BooleanSupplier;

/**
 * Waiting helpers.
 */
public final class ExecutorsUtil {

	private ExecutorsUtil() {
	}

	/**
	 * Waits until the condition holds or the timeout (milliseconds, 0 = no limit) has passed.
	 *
	 * @return <code>True</code> if the timeout passed before the condition held.
	 */
	public static boolean waitAndExecute(long timeout, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeout;
		while (!condition.getAsBoolean()) {
			if (timeout > 0 && System.currentTimeMillis() >= end) return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return true;
			}
		}
		return false;
	}
}
