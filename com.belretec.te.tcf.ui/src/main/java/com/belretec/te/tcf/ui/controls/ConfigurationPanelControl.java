/*
 * A wizard configuration panel control tied to an owning section. It forwards data-change events
 * and the validating-container lookup to that section, and adds the active panel's validity and
 * message to the base validation.
 */
package com.belretec.te.tcf.ui.controls;

import com.belretec.te.tcf.ui.sections.AbstractSection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.tcf.te.ui.controls.BaseWizardConfigurationPanelControl;
import org.eclipse.tcf.te.ui.controls.interfaces.IWizardConfigurationPanel;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;

/**
 * Configuration panel controls.
 */
public class ConfigurationPanelControl extends BaseWizardConfigurationPanelControl
{
	private final AbstractSection parentSection;

	/**
	 * No parent page is passed to the base control, and the parent section is required.
	 */
	public ConfigurationPanelControl(AbstractSection parentSection)
	{
		super(null);
		Assert.isNotNull(parentSection);
		this.parentSection = parentSection;
	}

	/**
	 * The base validity is checked first and returns false at once when it fails. Otherwise the
	 * result is the active panel's, and that panel's message and message type are copied onto this
	 * control. With no active panel, the base result stands.
	 */
	@Override
	public boolean isValid()
	{
		boolean valid = super.isValid();
		if (!valid)
			return false;

		IWizardConfigurationPanel activePanel = getActiveConfigurationPanel();
		if (activePanel != null)
		{
			valid = activePanel.isValid();
			setMessage(activePanel.getMessage(), activePanel.getMessageType());
		}

		return valid;
	}

	public void dataChanged(TypedEvent e)
	{
		parentSection.dataChanged(e);
	}

	public IValidatingContainer getValidatingContainer()
	{
		return parentSection.getValidatingContainer();
	}

	public AbstractSection getParentSection()
	{
		return parentSection;
	}

	/**
	 * The settings section name is the simple class name, ConfigurationPanelControl.
	 */
	protected String getDialogSettingsSectionName()
	{
		return ConfigurationPanelControl.class.getSimpleName();
	}

	@Override
	public void doSaveWidgetValues(IDialogSettings settings, String idPrefix)
	{
		super.doSaveWidgetValues(settings, idPrefix);
	}

	@Override
	public void doRestoreWidgetValues(IDialogSettings settings, String idPrefix)
	{
		super.doRestoreWidgetValues(settings, idPrefix);
	}
}
