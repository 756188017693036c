/* Stand-in for Target Explorer's base control, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A group of widgets set up into a parent composite, with enablement, a validation message
 * and dialog settings.
 */
public class BaseControl implements IMessageProvider {
	private Composite parentControl;
	private FormToolkit formToolkit;
	private boolean adjustBackgroundColor;
	private boolean enabled = true;
	private String message;
	private int messageType = NONE;

	/**
	 * Creates the widgets. Subclasses call super first.
	 */
	public void setupPanel(Composite parent) {
		parentControl = parent;
	}

	public Composite getParentControl() {
		return parentControl;
	}

	public void dispose() {
	}

	public void setFormToolkit(FormToolkit toolkit) {
		formToolkit = toolkit;
	}

	public FormToolkit getFormToolkit() {
		return formToolkit;
	}

	/**
	 * If set, created widgets take the background color of their parent.
	 */
	public void setAdjustBackgroundColor(boolean adjust) {
		adjustBackgroundColor = adjust;
	}

	public boolean isAdjustBackgroundColor() {
		return adjustBackgroundColor;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Validates the control. The base clears the message and answers <code>true</code>.
	 */
	public boolean isValid() {
		setMessage(null, NONE);
		return true;
	}

	public void setMessage(String message, int messageType) {
		this.message = message;
		this.messageType = messageType;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public int getMessageType() {
		return messageType;
	}

	/**
	 * Returns the container to notify about changes, or <code>null</code>.
	 */
	public IValidatingContainer getValidatingContainer() {
		return null;
	}

	/**
	 * Name of the dialog settings section of this control, or <code>null</code> to use the given settings directly.
	 */
	protected String getDialogSettingsSectionName() {
		return null;
	}

	private IDialogSettings getSection(IDialogSettings settings) {
		String name = getDialogSettingsSectionName();
		if (name == null) return settings;
		IDialogSettings section = settings.getSection(name);
		return section != null ? section : settings.addNewSection(name);
	}

	public final void saveWidgetValues(IDialogSettings settings, String idPrefix) {
		if (settings != null) doSaveWidgetValues(getSection(settings), idPrefix);
	}

	public final void restoreWidgetValues(IDialogSettings settings, String idPrefix) {
		if (settings != null) doRestoreWidgetValues(getSection(settings), idPrefix);
	}

	public void doSaveWidgetValues(IDialogSettings settings, String idPrefix) {
	}

	public void doRestoreWidgetValues(IDialogSettings settings, String idPrefix) {
	}
}
