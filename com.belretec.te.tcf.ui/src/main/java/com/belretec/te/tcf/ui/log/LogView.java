package com.belretec.te.tcf.ui.log;

import org.eclipse.tm.terminal.view.ui.interfaces.ITerminalsView;
import org.eclipse.tm.terminal.view.ui.tabs.TabFolderToolbarHandler;
import org.eclipse.tm.terminal.view.ui.view.TerminalsView;

/**
 * Slightly customized terminals view to show the log view on the console.
 *
 */
public class LogView extends TerminalsView {

	/* (non-Javadoc)
	 * @see org.eclipse.tm.terminal.view.ui.view.AbstractTerminalsView#doCreateTabFolderToolbarHandler(org.eclipse.tm.terminal.view.ui.interfaces.ITerminalsView)
	 */
    @Override
    protected TabFolderToolbarHandler doCreateTabFolderToolbarHandler(ITerminalsView parentView) {
	    assert parentView != null;
	    // Uses the log-specific handler, which drops the command-field and paste actions from the
	    // toolbar.
	    return new LogTabFolderToolbarHandler(parentView);
    }
}
