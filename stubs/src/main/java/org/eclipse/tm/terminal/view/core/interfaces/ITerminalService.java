/* Stand-in for the TM terminal service, written from the callers in this project. */
package org.eclipse.tm.terminal.view.core.interfaces;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public interface ITerminalService {

	interface Done {
		void done(IStatus status);
	}

	/**
	 * Opens a console tab. Properties: "id" (view id, default the terminals view), "title",
	 * "process" (a Process whose output the tab shows and whose input takes typed/pasted text),
	 * "stdoutListeners" (ITerminalServiceOutputStreamMonitorListener[] getting the standard output).
	 * "done" may be null.
	 */
	void openConsole(Map<String, Object> properties, Done done);
}
