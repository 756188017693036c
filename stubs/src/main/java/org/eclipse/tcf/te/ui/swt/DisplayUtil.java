/* Stand-in for Target Explorer's display utility, written from the callers in this project. */
package org.eclipse.tcf.te.ui.swt;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Display helpers.
 */
public final class DisplayUtil {

	/**
	 * Runs the runnable asynchronously in the UI thread, unless the display is gone.
	 */
	public static void safeAsyncExec(Runnable runnable) {
		Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getDefault();
		if (display != null && !display.isDisposed()) display.asyncExec(runnable);
	}
}
