/* Stand-in for Target Explorer's status handler utility, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.statushandler;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Shows a status to the user and logs it through the Eclipse status manager.
 */
public final class StatusHandlerUtil {

	private StatusHandlerUtil() {
	}

	/**
	 * Logs and shows the status; the message, if given, replaces the status message (the status
	 * message is then appended). The callback, if given, is told when handed over.
	 */
	public static void handleStatus(IStatus status, Object context, String message, String title, String contextHelpId, Object caller, ICallback callback) {
		IStatus shown = message == null ? status
						: new Status(status.getSeverity(), status.getPlugin(), message + (status.getMessage() != null ? "\n\n" + status.getMessage() : ""), status.getException()); //$NON-NLS-1$ //$NON-NLS-2$
		StatusManager.getManager().handle(shown, StatusManager.LOG | StatusManager.SHOW);
		if (callback != null) callback.done(caller, Status.OK_STATUS);
	}
}
