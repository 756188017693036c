/* Stand-in for the TM terminals view's command input line action, written from the callers in this project. */
package org.eclipse.tm.terminal.view.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.tm.internal.terminal.control.actions.AbstractTerminalAction;
import org.eclipse.tm.terminal.view.ui.interfaces.ITerminalsView;

/** Shows or hides a line under the active tab whose text is sent to the tab's process on Enter. */
public class ToggleCommandFieldAction extends AbstractTerminalAction {
	private final ITerminalsView view;

	public ToggleCommandFieldAction(ITerminalsView view) {
		super(null, ToggleCommandFieldAction.class.getName(), IAction.AS_CHECK_BOX);
		this.view = view;
		setText("CMD"); //$NON-NLS-1$
		setToolTipText("Toggle the command input line"); //$NON-NLS-1$
	}

	@Override
	public void run() {
		setChecked(view.toggleCommandField());
	}
}
