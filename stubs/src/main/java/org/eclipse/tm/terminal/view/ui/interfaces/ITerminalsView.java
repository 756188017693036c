/* Stand-in for the TM terminals view interface, written from the callers in this project. */
package org.eclipse.tm.terminal.view.ui.interfaces;

import org.eclipse.ui.IViewPart;

public interface ITerminalsView extends IViewPart {
	/** Shows or hides the command input line of the active tab; answers whether it is shown. */
	boolean toggleCommandField();

	/** Sends the clipboard text to the process of the active tab. */
	void paste();
}
