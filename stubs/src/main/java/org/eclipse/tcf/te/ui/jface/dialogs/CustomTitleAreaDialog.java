/* Stand-in for Target Explorer's title area dialog base, written from the callers in this project. */
package org.eclipse.tcf.te.ui.jface.dialogs;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.tcf.te.ui.activator.UIPlugin;
import org.eclipse.ui.PlatformUI;

/**
 * Title area dialog with a context help id, a default message shown when no other message is set,
 * dialog settings and widget value save (on OK) / restore hooks.
 */
public class CustomTitleAreaDialog extends TitleAreaDialog implements IMessageProvider {
	private final String contextHelpId;
	private String defaultMessage;
	private int defaultMessageType = NONE;
	private int messageType = NONE;

	/**
	 * @param contextHelpId The context help id or <code>null</code>.
	 */
	public CustomTitleAreaDialog(Shell parentShell, String contextHelpId) {
		super(parentShell);
		this.contextHelpId = contextHelpId;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite)super.createDialogArea(parent);
		Composite content = new Composite(area, SWT.NONE);
		content.setLayout(new GridLayout());
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createDialogAreaContent(content);
		// Help is a service of the workbench: dialogs opened without one (tests) have none
		if (contextHelpId != null && PlatformUI.isWorkbenchRunning()) PlatformUI.getWorkbench().getHelpSystem().setHelp(area, contextHelpId);
		return area;
	}

	/**
	 * Creates the dialog content below the title area.
	 */
	protected void createDialogAreaContent(Composite parent) {
	}

	public void setDialogTitle(String title) {
		getShell().setText(title);
	}

	/**
	 * Sets the message shown whenever the message is set to <code>null</code>.
	 */
	public void setDefaultMessage(String message, int type) {
		defaultMessage = message;
		defaultMessageType = type;
		setMessage(message, type);
	}

	@Override
	public void setMessage(String newMessage, int newType) {
		if (newMessage == null) {
			newMessage = defaultMessage;
			newType = defaultMessageType;
		}
		messageType = newType;
		super.setMessage(newMessage, newType);
	}

	@Override
	public int getMessageType() {
		return messageType;
	}

	/**
	 * Name of the dialog settings section of this dialog.
	 */
	protected String getDialogSettingsSectionName() {
		return getClass().getName();
	}

	protected IDialogSettings getDialogSettings() {
		IDialogSettings root = UIPlugin.getDefault().getDialogSettings();
		IDialogSettings section = root.getSection(getDialogSettingsSectionName());
		return section != null ? section : root.addNewSection(getDialogSettingsSectionName());
	}

	protected void restoreWidgetValues() {
	}

	protected void saveWidgetValues() {
	}

	@Override
	protected void okPressed() {
		saveWidgetValues();
		super.okPressed();
	}

	@Override
	public boolean close() {
		dispose();
		return super.close();
	}

	/**
	 * Called when the dialog closes.
	 */
	protected void dispose() {
	}
}
