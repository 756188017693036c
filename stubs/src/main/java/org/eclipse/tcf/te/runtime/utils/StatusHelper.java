/* Stand-in for Target Explorer's status helper, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.utils;

import java.util.concurrent.CancellationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Turns an error into a status.
 */
public final class StatusHelper {

	private StatusHelper() {
	}

	/**
	 * Returns OK for <code>null</code>, CANCEL for a cancellation, the status of a core exception,
	 * else an error status carrying the error.
	 */
	public static IStatus getStatus(Throwable error) {
		if (error == null) return Status.OK_STATUS;
		if (error instanceof CancellationException) return Status.CANCEL_STATUS;
		if (error instanceof CoreException) return ((CoreException)error).getStatus();
		String message = error.getLocalizedMessage() != null ? error.getLocalizedMessage() : error.getClass().getName();
		return new Status(IStatus.ERROR, "tcf.stubs", message, error); //$NON-NLS-1$
	}
}
