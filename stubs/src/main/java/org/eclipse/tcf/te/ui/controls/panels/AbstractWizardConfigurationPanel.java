/* Stand-in for Target Explorer's wizard configuration panel base, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls.panels;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.ui.controls.BaseWizardConfigurationPanelControl;
import org.eclipse.tcf.te.ui.controls.interfaces.IWizardConfigurationPanel;

/**
 * Base of a configuration panel: its top composite, parent control, enablement and message.
 */
public abstract class AbstractWizardConfigurationPanel implements IWizardConfigurationPanel {
	private final BaseWizardConfigurationPanelControl parentControl;
	private Composite control;
	private boolean enabled = true;
	private String message;
	private int messageType = NONE;

	public AbstractWizardConfigurationPanel(BaseWizardConfigurationPanelControl parentControl) {
		this.parentControl = parentControl;
	}

	public BaseWizardConfigurationPanelControl getParentControl() {
		return parentControl;
	}

	@Override
	public Composite getControl() {
		return control;
	}

	protected void setControl(Composite control) {
		this.control = control;
	}

	/**
	 * Called when the panel is shown.
	 */
	@Override
	public void activate() {
	}

	/**
	 * Validates the panel. The base clears the message and answers <code>true</code>.
	 */
	@Override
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

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String getDialogSettingsSectionName() {
		return getClass().getName();
	}

	@Override
	public void doSaveWidgetValues(IDialogSettings settings, String idPrefix) {
	}

	@Override
	public void doRestoreWidgetValues(IDialogSettings settings, String idPrefix) {
	}

	@Override
	public void dispose() {
	}
}
