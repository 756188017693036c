package com.belretec.te.tcf.ui.sections;

import com.belretec.te.tcf.ui.controls.ConfigurationPanelControl;
import com.belretec.te.tcf.ui.nls.Messages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.core.interfaces.IConnectable;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.services.ServiceUtils;
import org.eclipse.tcf.te.runtime.services.interfaces.IService;
import org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService;
import org.eclipse.tcf.te.ui.controls.interfaces.ISimulatorServiceUIDelegate;
import org.eclipse.tcf.te.ui.controls.interfaces.IWizardConfigurationPanel;
import org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode;
import org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode3;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Base class of the configuration section.
 */
public abstract class AbstractConfigurationSection extends AbstractSection {

	/**
	 * Created in createClient. It is null before that and after dispose, which the null checks
	 * below rely on.
	 */
	private ConfigurationPanelControl configPanelControl;

	/**
	 * Constructor.
	 *
	 * @param form The form containing this section. Must not be <code>null</code>.
	 * @param parent The parent composite. Must not be <code>null</code>.
	 */
	public AbstractConfigurationSection(IManagedForm form, Composite parent) {
		super(form, parent);
	}

    /* (non-Javadoc)
     * @see org.eclipse.ui.forms.AbstractFormPart#dispose()
     */
    @Override
    public void dispose() {
    	if(configPanelControl != null) {
    		configPanelControl.dispose();
    		configPanelControl = null;
    	}
    	super.dispose();
    }

	/* Create the client area of this section.
	 * @param section The new GUI section to be filled up.
	 * @param toolkit Where to create widgets with.
	 * @see org.eclipse.tcf.te.ui.forms.parts.AbstractSection#createClient(org.eclipse.ui.forms.widgets.Section, org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	@Override
	protected void createClient(final Section section, final FormToolkit toolkit) {
    	Assert.isNotNull(section);
    	Assert.isNotNull(toolkit);

    	section.setText(Messages.ConfigurationSection_title);
    	section.setDescription(Messages.ConfigurationSection_description);

    	if (section.getParent().getLayout() instanceof GridLayout) {
    		section.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    	}

    	// Create the client area of this section.
    	Composite client = createClientContainer(section, 1, toolkit);
    	Assert.isNotNull(client);
    	section.setClient(client);

    	// Create the configuration panel control
    	configPanelControl = new ConfigurationPanelControl(this);
    	// Panels must be registered before setupPanel, which is given the ids collected here.
    	doConfigurePanels(configPanelControl);
    	// Create the panel
    	configPanelControl.setupPanel(client, configPanelControl.getConfigurationPanelIds(), toolkit);
    	GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
    	layoutData.horizontalSpan = 2;
    	configPanelControl.getPanel().setLayoutData(layoutData);
    	toolkit.adapt(configPanelControl.getPanel());

    	// Show the active panel
    	configPanelControl.showConfigurationPanel(configPanelControl.getActiveConfigurationPanelKey());

    	// At last, update the enablement state
    	updateEnablement();

    	// Leaves the updating state only after the panels and their enablement are set up.
    	setIsUpdating(false);
    }

    /**
     * Configure the configuration panel control.
     * <p>
     * The panel ID must have to format: "type:subtype:mode" (e.g, "sim:simId:default"))
     *
     * @param configPanelControl The configuration panel control. Must not be <code>null</code>.
     */
	protected void doConfigurePanels(ConfigurationPanelControl configPanelControl) {
    	for (IService service : ServiceManager.getInstance().getServices(getContext(), ISimulatorService.class, false)) {
			Assert.isTrue(service instanceof ISimulatorService);
			ISimulatorServiceUIDelegate uiDelegate = ServiceUtils.getUIServiceDelegate(getContext(), service, ISimulatorServiceUIDelegate.class);
			// Without a UI delegate, the empty container yields no "Modes", so the null uiDelegate
			// is never dereferenced below.
			IPropertiesContainer props = uiDelegate != null ? uiDelegate.getProperties(context, null) : new PropertiesContainer();
			// "Modes" must hold a String[]. Any other type fails the cast.
			String[] modes = (String[])props.getProperty("Modes");
			if(modes != null) {
				for (String mode : modes) {
					IWizardConfigurationPanel panel = uiDelegate.getConfigPanel(getContext(), configPanelControl, mode);
					if(panel != null) {
						// For example, service id "x" with mode "default" gives the key
						// "sim:x:default".
						configPanelControl.addConfigurationPanel(getKey("sim", service.getId(), mode), panel);
					}
				}
			}
    	}
    }

	/**
	 * Performs the switching to the configuration panel with the given id.
	 *
	 * @param key The id of the configuration panel to open. Must not be <code>null</code>.
	 * @return <code>True</code> on success, <code>false</code> otherwise.
	 */
	public boolean activateConfigPanel(String key) {
		// Without a context the panel is switched, but dirty state and enablement are not
		// refreshed. The method always returns true.
		configPanelControl.showConfigurationPanel(key);
		if(context != null) {
			dataChanged(null);
			updateEnablement();
		}

		return true;
	}

	/**
	 * Returns a unique key for a panel given the panel type, mode and simulator id.
	 *
	 * @param subType Panel subtype ("real, sim")
	 * @param simType Panel simulator id
	 * @param mode Panel mode ("default", "advanced", etc.)
	 */
	public static String getKey(String subType, String simType, String mode) {
		// Examples: (null, null, null) gives "real". ("real", "s", "default") gives
		// "real:default", because the simulator id is used only for "sim". ("sim", null,
		// "default") gives "sim::default".
		subType = subType != null ? subType : "real";
		String key = subType;
		if("sim".equals(subType)) {
			key += ":" + (simType != null ? simType : "");
		}
		if(mode != null) {
			key += ":" + mode;
		}
		return key;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.ui.forms.parts.AbstractContextForm.AbstractSection#doSetupData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	@Override
	protected void doSetupData(IPropertiesContainer data) {
		if(configPanelControl != null) {
			configPanelControl.showConfigurationPanel(configPanelControl.getActiveConfigurationPanelKey());
			// Every panel receives the data, not only the active one, so a panel switched to later
			// already shows the loaded values.
			for (String panelId : configPanelControl.getConfigurationPanelIds()) {
				IWizardConfigurationPanel panel = configPanelControl.getConfigurationPanel(panelId);
				if(panel instanceof IDataExchangeNode) {
					((IDataExchangeNode)panel).setupData(data);
				}
			}
		}

	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.ui.forms.parts.AbstractContextForm.AbstractSection#doExtractData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	@Override
	protected void doExtractData(IPropertiesContainer data) {
		if(configPanelControl != null) {
			// Every panel first removes its own keys, and then only the active panel writes. The
			// result holds the active panel's values alone.
			for (String id : configPanelControl.getConfigurationPanelIds()) {
				IWizardConfigurationPanel panel = configPanelControl.getConfigurationPanel(id);
				if(panel instanceof IDataExchangeNode && panel instanceof IDataExchangeNode3) {
					((IDataExchangeNode3)panel).removeData(data);
				}
			}
			IWizardConfigurationPanel panel = configPanelControl.getActiveConfigurationPanel();
			if(panel instanceof IDataExchangeNode) {
				((IDataExchangeNode)panel).extractData(data);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.ui.forms.parts.AbstractContextForm.AbstractSection#checkIsValid()
	 */
	@Override
	protected boolean checkIsValid() {
		boolean valid = true;

		valid &= checkIsValid(configPanelControl);

		return valid;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.forms.parts.AbstractSectionForm.AbstractSection#markDirty()
	 */
	@Override
	public void markDirty() {
		// Dirty marking is suppressed unless there is a context whose connect state is 1.
		if(context != null && context.getConnectState() == 1) {
			super.markDirty();
		}
	}

    /* (non-Javadoc)
     * @see org.eclipse.tcf.te.ui.forms.parts.AbstractSection#checkDataChanged(org.eclipse.swt.events.TypedEvent)
     */
    @Override
    protected boolean checkDataChanged(final TypedEvent e) {
    	boolean isDirty = false;

    	// Non-connectable contexts, including null, are always checked. Connectable ones are
    	// checked only in state 1.
    	if(!(getContext() instanceof IConnectable) || ((IConnectable)getContext()).getConnectState() == 1) {
    		if(configPanelControl != null) {
    			IWizardConfigurationPanel panel = configPanelControl.getActiveConfigurationPanel();
    			if(panel != null) {
    				isDirty |= panel.dataChanged(odc, null);
    			}
    		}
    	}

    	return isDirty;
    }

	/**
	 * Update the enablement of this section and its dependent widgets
	 * depending on the current state of the data container (see {@link #setupData(IPropertiesContainer)}.
	 */
	@Override
	public void updateEnablement() {
		if(configPanelControl != null) {
			// No context counts as enabled. Otherwise only connect state 1 enables. Only the
			// active panel is updated.
			boolean enabled = isEnabled() && (context == null || context.getConnectState() == 1);
			IWizardConfigurationPanel panel = configPanelControl.getActiveConfigurationPanel();
			if(panel != null) {
				panel.setEnabled(enabled);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.forms.parts.AbstractSectionForm.AbstractSection#saveWidgetValues(org.eclipse.jface.dialogs.IDialogSettings)
	 */
	@Override
	public void saveWidgetValues(IDialogSettings settings) {
		super.saveWidgetValues(settings);
		if(settings != null && configPanelControl != null) {
			configPanelControl.saveWidgetValues(settings, null);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.forms.parts.AbstractSectionForm.AbstractSection#restoreWidgetValues(org.eclipse.jface.dialogs.IDialogSettings)
	 */
	@Override
	public void restoreWidgetValues(IDialogSettings settings) {
		super.restoreWidgetValues(settings);
		if(settings != null && configPanelControl != null) {
			configPanelControl.restoreWidgetValues(settings, null);
		}
	}
}
