/* Stand-in for Target Explorer's wizard configuration panel interface, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls.interfaces;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * One of the panels a configuration panel control switches between.
 */
public interface IWizardConfigurationPanel extends IMessageProvider {
	void setupPanel(Composite parent, FormToolkit toolkit);
	Composite getControl();
	void activate();
	boolean isValid();
	void setEnabled(boolean enabled);
	boolean dataChanged(IPropertiesContainer data, TypedEvent e);
	String getDialogSettingsSectionName();
	void doSaveWidgetValues(IDialogSettings settings, String idPrefix);
	void doRestoreWidgetValues(IDialogSettings settings, String idPrefix);
	void dispose();
}
