/*
 * Builds the editor page for a peer node's configuration: an optional target section, a
 * configuration section with switchable panels and a button section, stacked in one column.
 * Changing the target selection switches the configuration section to the panel registered under
 * the key for that sub type, simulator type and mode. Widget values of the target and
 * configuration sections are restored when the form is built and saved after each save, in a
 * dialog settings section named after the new configuration wizard class. Activation and
 * validation are passed on to whichever sections exist.
 */
package com.belretec.te.tcf.ui.wrl.editor.pages;

import com.belretec.te.tcf.ui.controls.ConfigurationPanelControl;
import com.belretec.te.tcf.ui.sections.AbstractConfigurationSection;
import com.belretec.te.tcf.ui.sections.ButtonSection;
import com.belretec.te.tcf.ui.wrl.WRLinuxUIUtils;
import com.belretec.te.tcf.ui.wrl.activator.UIPlugin;
import com.belretec.te.tcf.ui.wrl.controls.panels.WRLinuxRunModeConfigPanel;
import com.belretec.te.tcf.ui.wrl.help.IContextHelpIds;
import com.belretec.te.tcf.ui.wrl.nls.Messages;
import com.belretec.te.tcf.ui.wrl.sections.TargetSection;
import com.belretec.te.tcf.ui.wrl.wizards.NewConfigWizard;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.runtime.services.ServiceUtils;
import org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.utils.CommonUtils;
import org.eclipse.tcf.te.tcf.locator.utils.SimulatorUtils;
import org.eclipse.tcf.te.tcf.ui.editor.AbstractConfigurationEditorPage;
import org.eclipse.tcf.te.ui.controls.interfaces.ISimulatorServiceUIDelegate;
import org.eclipse.tcf.te.ui.forms.CustomFormToolkit;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * 	WRL configuration editor page.
 */
public class ConfigurationEditorPage extends AbstractConfigurationEditorPage {
	/**
	 * Stays null when the editor input node has no target section, so every use is null-checked.
	 */
	TargetSection targetSection = null;
	AbstractConfigurationSection configSection = null;
	ButtonSection buttonSection = null;

	/**
	 * Disposes each section and nulls its field before the superclass dispose, so later null
	 * checks skip sections that are already gone.
	 */
	@Override
	public void dispose() {
		if (targetSection != null) {
			targetSection.dispose();
			targetSection = null;
		}
		if (configSection != null) {
			configSection.dispose();
			configSection = null;
		}
		if (buttonSection != null) {
			buttonSection.dispose();
			buttonSection = null;
		}
		super.dispose();
	}

	@Override
  protected String getContextHelpId() {
	  return IContextHelpIds.CONFIGURATION_EDITOR_PAGE;
  }

	/**
	 * Only peer nodes whose sub type is "sim" get a custom title; every other input uses the
	 * default title.
	 */
	@Override
	protected String getFormTitle() {
		if (getEditorInputNode() instanceof IPeerNode) {
			String subType = CommonUtils.getSubType((IPeerNode) getEditorInputNode());
			String simType = ((IPeerNode)getEditorInputNode()).getPeer().getAttributes().get("SimulatorType");

			if("sim".equals(subType)) { //$NON-NLS-1$
				// The simulator service is looked up by the peer's SimulatorType attribute, e.g. a
				// peer with sub type "sim" and SimulatorType "x" gets the service for "x".
				ISimulatorService serv = SimulatorUtils.getSimulatorService(getEditorInputNode(), simType);
				ISimulatorServiceUIDelegate delegate = ServiceUtils.getUIServiceDelegate(getEditorInputNode(), serv, ISimulatorServiceUIDelegate.class);

				// Falls back to the default title when no UI delegate is found for that service.
				return delegate != null ? delegate.getName() : Messages.ConfigurationEditorPage_title;
			}
		}
		return Messages.ConfigurationEditorPage_title;
	}

	@Override
	protected Image getFormImage() {
		Image image = super.getFormImage();
		// The plugin image is used only when the superclass supplies no image.
		return image != null ? image : UIPlugin.getImage("WRLinuxConfigurationObject"); //$NON-NLS-1$
	}

	@Override
	protected void doCreateFormContent(Composite parent, CustomFormToolkit toolkit) {
		Assert.isNotNull(parent);
		Assert.isNotNull(toolkit);

		Composite panel = toolkit.getFormToolkit().createComposite(parent);
		TableWrapLayout layout = new TableWrapLayout();
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 1;
		panel.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		panel.setLayoutData(gd);

		// Create the target selection section control if applicable
		if (WRLinuxUIUtils.hasTargetSection(getEditorInputNode())) {
			targetSection = new TargetSection(getManagedForm(), panel) {
							@Override
							protected void onTargetSelectionChanged(String subType, String simType, String mode) {
								super.onTargetSelectionChanged(subType, simType, mode);
								// Keeps the configuration section in step with the target section
								// by activating the panel whose key is built from the new
								// selection.
								ConfigurationEditorPage.this.configSection.activateConfigPanel(getKey(subType, simType, mode));
							}
						};
			Section section = targetSection.getSection();
			TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP);
			section.setLayoutData(layoutData);
			getManagedForm().addPart(targetSection);
			// Restores the last saved target selection from the shared dialog settings section.
			targetSection.restoreWidgetValues(getDialogSettings());
		}

		// Create the configuration section control
		configSection = new AbstractConfigurationSection(getManagedForm(), panel) {
						@Override
						public Object getContext() {
							return ConfigurationEditorPage.this.getEditorInputNode();
						}
						@Override
						protected void doConfigurePanels(ConfigurationPanelControl panelControlRoot) {
							super.doConfigurePanels(panelControlRoot);

							// add run mode configuration options
							panelControlRoot.addConfigurationPanel(getKey("real", null, "run"), new WRLinuxRunModeConfigPanel(panelControlRoot)); //$NON-NLS-1$ //$NON-NLS-2$

							// Initialize selection with the run mode panel.
							activateConfigPanel(getKey("real", null, "run")); //$NON-NLS-1$ //$NON-NLS-2$

							// Sets the form image again once the panels are configured, using the
							// superclass image or the plugin fallback.
							ConfigurationEditorPage.this.setFormImage(ConfigurationEditorPage.this.getFormImage());
						}
				};
		Section section = configSection.getSection();
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP);
		section.setLayoutData(layoutData);

		getManagedForm().addPart(configSection);
		// Restores the configuration section's saved values after it has been added to the managed
		// form.
		configSection.restoreWidgetValues(getDialogSettings());

		buttonSection = new ButtonSection(getManagedForm(), panel);
		section = buttonSection.getSection();
		layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP);
		section.setLayoutData(layoutData);
		getManagedForm().addPart(buttonSection);
	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		if (targetSection != null) {
			targetSection.setActive(active);
		}
		if (configSection != null) {
			configSection.setActive(active);
		}
		// Validation runs after the sections have received the new active state.
		validate();
	}

	/**
	 * Starts from the superclass result and then passes each existing section to it, target
	 * section first, configuration section second.
	 */
	@Override
	protected IValidatingContainer.ValidationResult doValidate() {
		IValidatingContainer.ValidationResult result = super.doValidate();

		if (targetSection != null) {
			// The returned flag is ignored; the section object itself is handed to the result on
			// the next line.
			targetSection.isValid();
			result.setResult(targetSection);
		}
		if (configSection != null) {
			configSection.isValid();
			result.setResult(configSection);
		}

		return result;
	}

	/**
	 * Creates the settings section on first use, so a later call, such as the second one in
	 * postDoSave, finds it. The section is named after the new configuration wizard class, so it
	 * uses the same section name as that wizard.
	 */
	private IDialogSettings getDialogSettings() {
		IDialogSettings rootSettings = UIPlugin.getDefault().getDialogSettings();
		IDialogSettings settings = rootSettings.getSection(NewConfigWizard.class.getName());
		if (settings == null) {
			settings = rootSettings.addNewSection(NewConfigWizard.class.getName());
		}
		return settings;
	}

	/**
	 * Stores the section values before the superclass post-save handling runs.
	 */
	@Override
	public void postDoSave(IProgressMonitor monitor) {
		if (targetSection != null) {
			targetSection.saveWidgetValues(getDialogSettings());
		}
		if (configSection != null) {
			configSection.saveWidgetValues(getDialogSettings());
		}

		super.postDoSave(monitor);
	}
}
