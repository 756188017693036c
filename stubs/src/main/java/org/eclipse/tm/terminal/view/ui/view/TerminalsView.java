/* Stand-in for the TM terminals view, written from the callers in this project. */
package org.eclipse.tm.terminal.view.ui.view;

import java.io.IOException;
import java.util.function.Consumer;

import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tm.terminal.view.ui.interfaces.ITerminalsView;
import org.eclipse.tm.terminal.view.ui.tabs.TabFolderToolbarHandler;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/** A view with one tab per opened console; a tab shows the text written to it. */
public class TerminalsView extends ViewPart implements ITerminalsView {
	public static final String ID = "org.eclipse.tm.terminal.view.ui.TerminalsView"; //$NON-NLS-1$

	private CTabFolder folder;

	@Override
	public void createPartControl(Composite parent) {
		folder = new CTabFolder(parent, SWT.BORDER);
		doCreateTabFolderToolbarHandler(this).initialize();
	}

	protected TabFolderToolbarHandler doCreateTabFolderToolbarHandler(ITerminalsView parentView) {
		return new TabFolderToolbarHandler(parentView);
	}

	@Override
	public void setFocus() {
		folder.setFocus();
	}

	/** Adds a selected tab for the process (may be null); answers the text widget showing its output. */
	public StyledText addTab(String title, final Process process) {
		CTabItem item = new CTabItem(folder, SWT.CLOSE);
		item.setText(title != null ? title : ""); //$NON-NLS-1$
		Composite panel = new Composite(folder, SWT.NONE);
		panel.setLayout(new GridLayout());
		StyledText text = new StyledText(panel, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setLayoutData(new GridData(GridData.FILL_BOTH));
		text.setFont(JFaceResources.getTextFont());
		final Text cmd = new Text(panel, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.exclude = true;
		cmd.setLayoutData(data);
		cmd.setVisible(false);
		cmd.addListener(SWT.DefaultSelection, e -> {
			send(process, cmd.getText() + "\n"); //$NON-NLS-1$
			cmd.setText(""); //$NON-NLS-1$
		});
		item.setControl(panel);
		item.setData(process);
		folder.setSelection(item);
		return text;
	}

	@Override
	public boolean toggleCommandField() {
		CTabItem item = folder.getSelection();
		if (item == null) return false;
		Text cmd = (Text)((Composite)item.getControl()).getChildren()[1];
		boolean show = !cmd.getVisible();
		((GridData)cmd.getLayoutData()).exclude = !show;
		cmd.setVisible(show);
		cmd.getParent().layout();
		return show;
	}

	@Override
	public void paste() {
		CTabItem item = folder.getSelection();
		if (item == null) return;
		Clipboard clipboard = new Clipboard(folder.getDisplay());
		Object text = clipboard.getContents(TextTransfer.getInstance());
		clipboard.dispose();
		if (text != null) send((Process)item.getData(), (String)text);
	}

	private static void send(Process process, String text) {
		if (process == null) return;
		try {
			process.getOutputStream().write(text.getBytes());
			process.getOutputStream().flush();
		} catch (IOException e) { /* the process has ended */ }
	}

	/**
	 * Opens the view with the given id (a TerminalsView) and adds a tab to it. Answers where to write
	 * the tab's text (from any thread). Without a workbench the text goes nowhere.
	 */
	public static Consumer<String> openTab(final String viewId, final String title, final Process process) {
		if (!PlatformUI.isWorkbenchRunning()) return s -> { /* headless */ };
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		final StyledText[] text = new StyledText[1];
		display.asyncExec(() -> {
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			if (window == null && workbench.getWorkbenchWindowCount() > 0) window = workbench.getWorkbenchWindows()[0];
			try {
				text[0] = ((TerminalsView)window.getActivePage().showView(viewId)).addTab(title, process);
			} catch (Exception e) {
				ILog.of(TerminalsView.class).error("Cannot open the console view " + viewId, e); //$NON-NLS-1$
			}
		});
		return s -> display.asyncExec(() -> {
			if (text[0] != null && !text[0].isDisposed()) {
				text[0].append(s);
				text[0].setTopIndex(text[0].getLineCount() - 1);
			}
		});
	}
}
