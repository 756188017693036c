package com.belretec.te.tcf.ui.log;

import org.eclipse.tm.internal.terminal.control.actions.AbstractTerminalAction;
import org.eclipse.tm.internal.terminal.control.actions.TerminalActionPaste;
import org.eclipse.tm.terminal.view.ui.actions.ToggleCommandFieldAction;
import org.eclipse.tm.terminal.view.ui.interfaces.ITerminalsView;
import org.eclipse.tm.terminal.view.ui.tabs.TabFolderToolbarHandler;

/**
 * Customized tab folder tool bar handler implementation.
 *
 */
public class LogTabFolderToolbarHandler extends TabFolderToolbarHandler {

	/**
	 * Constructor.
	 *
	 * @param parentView The opaque parent view. Must not be <code>null</code>. This is typically
	 *                   the parent <code>ITerminalsView</code>.
	 */
	public LogTabFolderToolbarHandler(ITerminalsView parentView) {
	    super(parentView);
    }

	/* (non-Javadoc)
	 * @see org.eclipse.tm.terminal.view.ui.tabs.TabFolderToolbarHandler#doCreateToolbarActions()
	 */
	@Override
    protected void doCreateToolbarActions() {
	    // The standard actions must exist before the lookups below, or there is nothing to find
	    // and remove.
	    super.doCreateToolbarActions();

	    // Remove the CMD action from the toolbar
	    AbstractTerminalAction action = (AbstractTerminalAction)getAdapter(ToggleCommandFieldAction.class);
	    // A missing action is skipped, so the toolbar still builds when the superclass did not
	    // create it.
	    if (action != null) remove(action);

	    // Remove the Paste action from the toolbar
	    action = (AbstractTerminalAction)getAdapter(TerminalActionPaste.class);
	    if (action != null) remove(action);
    }
}
