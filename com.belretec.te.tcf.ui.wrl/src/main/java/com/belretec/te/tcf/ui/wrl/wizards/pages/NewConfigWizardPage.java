/*
 * Defines the single page of the new "wrlinux" configuration wizard, built from a selector section
 * and a details section. The selector is a target section that is created only when the helper
 * reports one for the page context. Each target selection activates the details panel keyed by the
 * chosen platform, type and mode, and then regenerates the configuration name. For the "sim"
 * platform, the name comes from the simulator's UI delegate when one is available. The details
 * section registers and activates the run-mode panel, and every detected data change regenerates
 * the name from the current one.
 */
package com.belretec.te.tcf.ui.wrl.wizards.pages;

import com.belretec.te.tcf.ui.controls.ConfigurationPanelControl;
import com.belretec.te.tcf.ui.sections.AbstractConfigurationSection;
import com.belretec.te.tcf.ui.wizards.pages.AbstractNewWizardPage;
import com.belretec.te.tcf.ui.wrl.WRLinuxUIUtils;
import com.belretec.te.tcf.ui.wrl.controls.panels.WRLinuxRunModeConfigPanel;
import com.belretec.te.tcf.ui.wrl.help.IContextHelpIds;
import com.belretec.te.tcf.ui.wrl.nls.Messages;
import com.belretec.te.tcf.ui.wrl.sections.TargetSection;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.runtime.services.ServiceUtils;
import org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService;
import org.eclipse.tcf.te.tcf.locator.utils.SimulatorUtils;
import org.eclipse.tcf.te.ui.controls.interfaces.ISimulatorServiceUIDelegate;
import org.eclipse.tcf.te.ui.forms.parts.AbstractSection;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Add new target wizard page implementation.
 */
public class NewConfigWizardPage extends AbstractNewWizardPage {

    /**
     * Constructor.
     */
    public NewConfigWizardPage() {
        // Uses the class name as the page name.
        this(NewConfigWizardPage.class.getName());
    }

    /**
     * Constructor.
     *
     * @param pageName The wizards page name. Must not be <code>null</code>.
     */
    public NewConfigWizardPage(String pageName) {
        super(pageName);
    }

    /* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.wizards.pages.AbstractNewWizardPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
    @Override
    public void createControl(Composite parent) {
        setTitle(Messages.NewConfigWizardPage_title);
        setDescription(Messages.NewConfigWizardPage_description);
        setContextHelpId(IContextHelpIds.NEW_CONFIGURATION_WIZARD_PAGE);
        // The title, description and help id are set before the inherited control creation runs.
        super.createControl(parent);
    }

    /* (non-Javadoc)
     * @see com.belretec.te.tcf.ui.wizards.pages.AbstractNewWizardPage#doCreateSelectorSection(org.eclipse.ui.forms.IManagedForm, org.eclipse.swt.widgets.Composite)
     */
    @SuppressWarnings("synthetic-access")
    @Override
    protected AbstractSection doCreateSelectorSection(final IManagedForm form, final Composite parent) {
        // With no target section for this context, no selector section is created.
        if (!WRLinuxUIUtils.hasTargetSection(getContext())) return null;
        return new TargetSection(form, parent) {
            @Override
            public Object getContext() {
                // Reports the page's context, so both sections and the simulator lookups below
                // work against the same context.
                return NewConfigWizardPage.this.getContext();
            }

            /* (non-Javadoc)
             * @see com.belretec.te.tcf.ui.wrl.sections.TargetSection#onTargetSelectionChanged(java.lang.String, java.lang.String, java.lang.String)
             */
            @Override
            protected void onTargetSelectionChanged(String platform, String type, String mode) {
                // The inherited handling runs first; panel activation and naming follow it.
                super.onTargetSelectionChanged(platform, type, mode);
                // Make the config panel for the selected combination of target type and run mode the active one
                ((AbstractConfigurationSection)NewConfigWizardPage.this.getDetailsSection()).activateConfigPanel(getKey(platform, type, mode));
                // Auto generate a useful target name
                if ("sim".equals(platform)) { //$NON-NLS-1$
                    // A fresh container collects the current panel data so that the encoded
                    // "SimulatorProperties" string can be passed to the delegate.
                    IPropertiesContainer data = new PropertiesContainer();
                    ((AbstractConfigurationSection)NewConfigWizardPage.this.getDetailsSection()).extractData(data);
                    ISimulatorService service = SimulatorUtils.getSimulatorService(getContext(), type);
                    ISimulatorServiceUIDelegate uiDelegate = ServiceUtils.getUIServiceDelegate(getContext(), service, ISimulatorServiceUIDelegate.class);
                    // The name is null when there is no UI delegate for the simulator service or
                    // when the delegate's properties carry no "NameNew" entry; in either case the
                    // default name is used.
                    String newConfigName = uiDelegate != null ? uiDelegate.getProperties(getContext(), data.getStringProperty("SimulatorProperties")).getStringProperty("NameNew") : null; //$NON-NLS-1$ //$NON-NLS-2$
                    NewConfigWizardPage.this.autoGenerateConfigurationName(newConfigName != null ? newConfigName : NewConfigWizardPage.this.getDefaultNewConfigName());
                } else {
                    // Platforms other than "sim" always use the default name.
                    NewConfigWizardPage.this.autoGenerateConfigurationName(NewConfigWizardPage.this.getDefaultNewConfigName());
                }
            }
        };
    }

    /*
     * (non-Javadoc)
     * @see com.belretec.te.tcf.ui.wizards.pages.AbstractNewWizardPage#doCreateDetailsSection(org.eclipse.ui.forms.IManagedForm, org.eclipse.swt.widgets.Composite)
     */
    @SuppressWarnings("synthetic-access")
    @Override
    protected AbstractSection doCreateDetailsSection(IManagedForm form, Composite parent) {
        return new AbstractConfigurationSection(form, parent) {
            @Override
            public Object getContext() {
                return NewConfigWizardPage.this.getContext();
            }

            /* (non-Javadoc)
			 * @see com.belretec.te.tcf.ui.sections.AbstractConfigurationSection#doConfigurePanels(com.belretec.te.tcf.ui.controls.ConfigurationPanelControl)
			 */
            @Override
            protected void doConfigurePanels(ConfigurationPanelControl configPanelControl) {
                // Add the WR Linux specific run mode configuration panel
                configPanelControl.addConfigurationPanel(getKey("real", null, "run"), new WRLinuxRunModeConfigPanel(configPanelControl)); //$NON-NLS-1$ //$NON-NLS-2$
                // Activate the run mode config panel by default
                activateConfigPanel(getKey("real", null, "run")); //$NON-NLS-1$ //$NON-NLS-2$
                // The inherited configuration runs after the run-mode panel has been added and
                // activated.
                super.doConfigurePanels(configPanelControl);
            }

            /* (non-Javadoc)
             * @see com.belretec.te.tcf.ui.sections.AbstractConfigurationSection#checkDataChanged(org.eclipse.swt.events.TypedEvent)
             */
            @Override
            protected boolean checkDataChanged(TypedEvent e) {
                // The name is regenerated only when the inherited check reports a change, and the
                // current name is passed in as the input.
                boolean dataChanged = super.checkDataChanged(e);
                if (dataChanged) {
                    NewConfigWizardPage.this.autoGenerateConfigurationName(NewConfigWizardPage.this.getNewConfigName());
                }
                return dataChanged;
            }
        };
    }

    /* (non-Javadoc)
     * @see com.belretec.te.tcf.ui.wizards.pages.AbstractNewWizardPage#getPeerType()
     */
    @Override
    protected String getPeerType() {
        return "wrlinux"; //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.belretec.te.tcf.ui.wizards.pages.AbstractNewWizardPage#getNewConfigName()
     */
    @Override
    public String getNewConfigName() {
        // Delegates unchanged to the inherited implementation.
        return super.getNewConfigName();
    }

    /* (non-Javadoc)
     * @see com.belretec.te.tcf.ui.wizards.pages.AbstractNewWizardPage#getDefaultNewConfigName()
     */
    @Override
	protected String getDefaultNewConfigName() {
        // The default name is used whenever no simulator-specific name is found.
        return Messages.NewConfigWizardPage_configName_connection;
    }

    @Override
    protected String getDefaultConfigNamePattern() {
        // The pattern comes from the localized messages, like the default name.
        return Messages.NewConfigWizardPage_configName_pattern;
    }
}
