/* Stand-in for the TM terminals view's toolbar handler, written from the callers in this project. */
package org.eclipse.tm.terminal.view.ui.tabs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.tm.internal.terminal.control.actions.AbstractTerminalAction;
import org.eclipse.tm.internal.terminal.control.actions.TerminalActionPaste;
import org.eclipse.tm.terminal.view.ui.actions.ToggleCommandFieldAction;
import org.eclipse.tm.terminal.view.ui.interfaces.ITerminalsView;

/** Creates the actions of the terminals view and puts them into the view's toolbar. */
public class TabFolderToolbarHandler {
	private final ITerminalsView parentView;
	private final List<AbstractTerminalAction> actions = new ArrayList<AbstractTerminalAction>();

	public TabFolderToolbarHandler(ITerminalsView parentView) {
		this.parentView = parentView;
	}

	/** Creates the actions and fills the view's toolbar with them. */
	public void initialize() {
		doCreateToolbarActions();
		IToolBarManager manager = parentView.getViewSite().getActionBars().getToolBarManager();
		for (AbstractTerminalAction action : actions) manager.add(action);
		manager.update(true);
	}

	/** Creates the standard actions: command input line and paste. */
	protected void doCreateToolbarActions() {
		actions.add(new ToggleCommandFieldAction(parentView));
		actions.add(new TerminalActionPaste() {
			@Override
			public void run() {
				parentView.paste();
			}
		});
	}

	/** Removes the action from the toolbar actions. */
	protected void remove(AbstractTerminalAction action) {
		actions.remove(action);
	}

	/** The action that is an instance of the given class, or null. */
	public Object getAdapter(Class<?> adapter) {
		for (AbstractTerminalAction action : actions) {
			if (adapter.isInstance(action)) return action;
		}
		return null;
	}
}
