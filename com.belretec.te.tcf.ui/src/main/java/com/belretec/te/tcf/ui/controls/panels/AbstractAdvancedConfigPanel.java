package com.belretec.te.tcf.ui.controls.panels;

import com.belretec.te.tcf.ui.controls.ConfigurationPanelControl;
import com.belretec.te.tcf.ui.help.IContextHelpIds;
import com.belretec.te.tcf.ui.nls.Messages;
import com.belretec.te.tcf.ui.sections.LauncherVerbositySection;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.tcf.locator.utils.CommonUtils;
import org.eclipse.tcf.te.tcf.ui.sections.PingTimeoutSection;
import org.eclipse.tcf.te.ui.controls.BaseWizardConfigurationPanelControl;
import org.eclipse.tcf.te.ui.dialogs.AbstractSectionDialog;
import org.eclipse.tcf.te.ui.forms.parts.AbstractSection;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Abstract configuration panel implementation providing base behavior
 * for panels supporting a "advanced options" button and dialog.
 */
public abstract class AbstractAdvancedConfigPanel extends AbstractConfigPanel {
	// The references to the dynamically created controls
	/* default */Button connectControl;
	/* default */Button debugControl;
	/* default */Button advancedButton;

	// The data container for the advanced settings dialog
	private final IPropertiesContainer advancedData = new PropertiesContainer();

	/**
	 * Constructor.
	 *
	 * @param parentPageControl The parent page control. Must not be <code>null</code>.
	 * @param type The peer type. Must not be <code>null</code>.
	 * @param subType The sub-type. Must not be <code>null</code>.
	 * @param simType The simulator type. Must not be <code>null</code> if subType equals to "sim".
	 * @param mode The mode. Must not be <code>null</code>.
	 */
	public AbstractAdvancedConfigPanel(BaseWizardConfigurationPanelControl parentPageControl, String type, String subType, String simType, String mode) {
		super(parentPageControl, type, subType, simType, mode);
	}

	/**
	 * Returns the context which is used by the advanced configuration dialog.
	 * <p>
	 * The context is taken from the parent section of the parent control, or
	 * <code>null</code> if the parent control is not a configuration panel control.
	 *
	 * @return The context which is used by the advanced configuration dialog.
	 */
	public Object getContext() {
		if (getParentControl() instanceof ConfigurationPanelControl) {
			return ((ConfigurationPanelControl)getParentControl()).getParentSection().getContext();
		}
		return null;
	}

	/**
	 * Returns the data container holding the advanced settings data.
	 * @return The advanced settings data container.
	 */
	public IPropertiesContainer getAdvancedData() {
		return advancedData;
	}

	@Override
	public void dispose() {
		if (connectControl != null) { connectControl.dispose(); connectControl = null; }
		if (debugControl != null) { debugControl.dispose(); debugControl = null; }
		if (advancedButton != null) { advancedButton.dispose(); advancedButton = null; }
		super.dispose();
	}

	/**
	 * Returns if the "connect after finish" controls are present.
	 * @return <code>True</code> to show them, <code>false</code> otherwise.
	 */
	protected boolean doShowConnectAfterFinish() {
		// The connect-after-finish controls appear only when the validating container is a wizard
		// page. The cast requires the parent control to be a ConfigurationPanelControl.
		return ((ConfigurationPanelControl)getParentControl()).getParentSection().getValidatingContainer() instanceof IWizardPage;
	}

	/**
	 * Returns if to show the "start debugger" checkbox.
	 *
	 */
	protected boolean doShowStartDebugger(){
	   return true;
	}

	/**
	 * Returns if to show the "ping timeout" controls.
	 */
	protected boolean doShowPingTimeout(){
	   return true;
	}

	/**
	 * Returns the sections to be shown in the advanced dialog.
	 * @param form The managed form. Must not be <code>null</code>.
	 * @param parent The parent composite. Must not be <code>null</code>.
	 * @return The sections.
	 */
	protected AbstractSection[] getAdvancedSections(IManagedForm form, Composite parent) {
		if(doShowPingTimeout()) {
			// The default ping timeout must parse as an integer here, or opening the dialog throws
			// NumberFormatException.
			return new AbstractSection[] { new LauncherVerbositySection(form, parent),
					new PingTimeoutSection(form, parent, Integer.parseInt(getDefaultPingTimeout())) };
		} else {
			return new AbstractSection[] { new LauncherVerbositySection(form, parent) };
		}
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.controls.panels.AbstractConfigPanel#doSetupPanel(org.eclipse.swt.widgets.Composite, org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	@Override
	protected void doSetupPanel(Composite parent, FormToolkit toolkit) {
		// If the "connect after finish" controls should be shown ...
		if (doShowConnectAfterFinish()) {
			connectControl = toolkit.createButton(parent, Messages.AbstractAdvancedConfigPanel_connect_label, SWT.CHECK);
			GridData gd = new GridData();
			gd.horizontalSpan = 2;
			connectControl.setLayoutData(gd);
			connectControl.addSelectionListener(new SelectionAdapter() {
				@Override
                public void widgetSelected(SelectionEvent e) {
					// Validate the data
					IValidatingContainer container = getValidatingContainer();
					if (container != null) container.validate();
					// Forward event to parent class
					dataChanged(e);
				}
			});

			// This branch creates the advanced button after the connect checkbox. The button is
			// then placed in the third grid column beside it, since the checkbox spans two
			// columns.
			advancedButton = new Button(parent, SWT.NONE);
			gd = new GridData(SWT.RIGHT, SWT.BOTTOM, false, false);
			// The button spans two rows when the debug checkbox follows, so it sits at the bottom
			// right of both checkboxes.
			gd.verticalSpan = (doShowStartDebugger()) ? 2 : 1;
			advancedButton.setLayoutData(gd);
			advancedButton.setText(" " + Messages.AbstractAdvancedConfigPanel_advanced_button + " "); //$NON-NLS-1$ //$NON-NLS-2$
			advancedButton.addSelectionListener(new SelectionAdapter() {
				@Override
                public void widgetSelected(SelectionEvent e) {
					// The dialog runs modally before validation, so validate() and dataChanged()
					// see the settings the dialog has just stored.
					onAdvancedButtonSelected();
					// Validate the data
					IValidatingContainer container = getValidatingContainer();
					if (container != null) container.validate();
					// Forward event to parent class
					dataChanged(e);
				}
			});
		}

		// If the "start debugger" control should be shown ...
		if (doShowStartDebugger()) {
			debugControl = toolkit.createButton(parent, Messages.AbstractAdvancedConfigPanel_debug_label, SWT.CHECK);
			GridData gd = new GridData();
			gd.horizontalSpan = 2;
			debugControl.setLayoutData(gd);
			debugControl.addSelectionListener(new SelectionAdapter() {
				@Override
                public void widgetSelected(SelectionEvent e) {
					// Validate the data
					IValidatingContainer validatingContainer = getValidatingContainer();
					if (validatingContainer != null) validatingContainer.validate();
					// Forward event to parent class
					dataChanged(e);
				}
			});
		}

		// If the "connect after finish" controls are not shown,
		// put the advanced button on the relative position.
		if (!doShowConnectAfterFinish()) {
			// Without the connect checkbox, the button is created after the debug checkbox. It
			// takes the one column left beside it (2 + 1 = 3), or all three columns when there is
			// no debug checkbox.
			advancedButton = new Button(parent, SWT.NONE);
			GridData gd = new GridData(SWT.RIGHT, SWT.BOTTOM, false, false);
			gd.horizontalSpan = (doShowStartDebugger()) ? 1 : 3;
			advancedButton.setLayoutData(gd);
			advancedButton.setText(" " + Messages.AbstractAdvancedConfigPanel_advanced_button + " "); //$NON-NLS-1$ //$NON-NLS-2$
			advancedButton.addSelectionListener(new SelectionAdapter() {
				@Override
                public void widgetSelected(SelectionEvent e) {
					// The dialog runs first so validation sees the settings it stored.
					onAdvancedButtonSelected();
					// Validate the data
					IValidatingContainer validatingContainer = getValidatingContainer();
					if (validatingContainer != null) validatingContainer.validate();
					// Forward event to parent class
					dataChanged(e);
				}
			});
		}
	}

	/**
	 * Called when the "advanced" button is clicked.
	 */
	protected void onAdvancedButtonSelected() {
		// If the panel is disabled, the dialog is opened with the read-only flag set.
		AbstractSectionDialog dialog = new AbstractSectionDialog(getControl().getShell(),
										getAbstractAdvancedDialogTitle(),
										Messages.AbstractAdvancedConfigPanel_advancedDialog_dialogTitle,
										Messages.AbstractAdvancedConfigPanel_advancedDialog_message,
										!isEnabled(),
										IContextHelpIds.ADVANCED_SETTINGS_DIALOG) {
			@Override
            protected AbstractSection[] createSections(IManagedForm form, Composite parent) {
				// The dialog's sections come from the panel, so subclasses decide what the dialog
				// shows by overriding getAdvancedSections.
				return AbstractAdvancedConfigPanel.this.getAdvancedSections(form, parent);
			}
			@Override
            public String getDialogSettingsSectionName() {
				// This passes the runtime class of the panel, not this abstract class, so each
				// concrete panel gets its own settings section name.
				return getDialogSettingsSection(AbstractAdvancedConfigPanel.this.getClass());
			}
		};

		// The dialog starts from the current advanced data. If it is cancelled, advancedData is
		// left untouched.
		dialog.setupData(advancedData);
		if (dialog.open() == AbstractSectionDialog.OK) {
			dialog.extractData(advancedData);
			// Mark the configuration panel as dirty
			dataChanged(null);
		}
	}

	/**
	 * Returns the title of the advanced settings dialog.
	 * @return The title of the advanced settings dialog.
	 */
	protected String getAbstractAdvancedDialogTitle() {
		return Messages.AbstractAdvancedConfigPanel_advancedDialog_title;
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.controls.panels.AbstractConfigPanel#doSetupData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	@Override
	protected void doSetupData(IPropertiesContainer data) {
		if (connectControl != null) {
			connectControl.setSelection(data.getBooleanProperty("autoConnect")); //$NON-NLS-1$
		}
		if (debugControl != null) {
			debugControl.setSelection(data.getBooleanProperty("autoStartDebugger")); //$NON-NLS-1$
		}
		// This is called after the checkboxes are set. Unlike doUpdateAdvancedData, the default
		// implementation clears the container first.
		doSetupAdvancedData(advancedData, data);
	}

	/**
	 * Called from within {@link #doSetupData(IPropertiesContainer)} to setup the advanced settings data container.
	 * <p>
	 * The advanced settings data container is initially cleared!
	 *
	 * @param advancedData The advanced settings data container to setup. Must not be <code>null</code>.
	 * @param data The configuration data. Must not be <code>null</code>.
	 */
	protected void doSetupAdvancedData(IPropertiesContainer advancedData, IPropertiesContainer data) {
		// Clear the data container for reuse
		advancedData.clearProperties();

		// Feed in the verbosity
		advancedData.setProperty("launcher.log.verbosity", data.getProperty("launcher.log.verbosity")); //$NON-NLS-1$ //$NON-NLS-2$
		// Feed in the ping timeout
		advancedData.setProperty("pingTimeout", data.getProperty("pingTimeout")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.controls.panels.AbstractConfigPanel#doUpdateData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	@Override
	protected void doUpdateData(IPropertiesContainer data) {
		// Feed in the "auto connect" selection state
		if (connectControl != null) {
			// Auto-connect is read from the data into the checkbox, the same direction as
			// doSetupData.
			connectControl.setSelection(data.getBooleanProperty("autoConnect")); //$NON-NLS-1$
		}

		// Feed in the "auto start debugger" selection state
		doUpdateDebugControl(data);

		// Feed in the advanced settings
		doUpdateAdvancedData(advancedData, data);
	}

	/**
	 * Called from within {@link #doUpdateData(IPropertiesContainer)} to populate the data for the debug check box.
	 *
	 * @param data The configuration data. Must not be <code>null</code>.
	 */
	protected void doUpdateDebugControl(IPropertiesContainer data) {
		// The debug checkbox is refreshed only for the "real" and "sim" sub-types. For any other
		// sub-type it keeps its current selection.
		if ("real".equals(CommonUtils.getSubType(data)) || "sim".equals(CommonUtils.getSubType(data))) { //$NON-NLS-1$ //$NON-NLS-2$
			// Feed in the "auto start debugger" selection state
			if(debugControl != null) {
		  	  debugControl.setSelection(data.getBooleanProperty("autoStartDebugger")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Called from within {@link #doUpdateData(IPropertiesContainer)} to populate the advanced settings data container.
	 *
	 * @param advancedData The advanced settings data container to populate. Must not be <code>null</code>.
	 * @param data The configuration data. Must not be <code>null</code>.
	 */
	protected void doUpdateAdvancedData(IPropertiesContainer advancedData, IPropertiesContainer data) {
		// Feed in the verbosity
		advancedData.setProperty("launcher.log.verbosity", data.getProperty("launcher.log.verbosity")); //$NON-NLS-1$ //$NON-NLS-2$
		// Feed in the ping timeout
		advancedData.setProperty("pingTimeout", data.getProperty("pingTimeout")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.controls.panels.AbstractConfigPanel#doExtractData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	@Override
	protected void doExtractData(IPropertiesContainer data) {
		super.doExtractData(data);

		// Feed in the "auto connect" selection state
		if (connectControl != null) {
			data.setProperty("autoConnect", connectControl.getSelection()); //$NON-NLS-1$
		}
		else {
			// With no connect checkbox, "autoConnect" is set to null rather than left at any
			// earlier value.
			data.setProperty("autoConnect", null); //$NON-NLS-1$
		}

		// Feed in the "auto start debugger" selection state
		if (debugControl != null) {
			data.setProperty("autoStartDebugger", debugControl.getSelection()); //$NON-NLS-1$
		}
		else {
			// With no debug checkbox, "autoStartDebugger" is set to null rather than left at any
			// earlier value.
			data.setProperty("autoStartDebugger", null); //$NON-NLS-1$
		}

		// Feed in the advanced settings
		doExtractAdvancedData(advancedData, data);
	}

	/**
	 * Called from within {@link #doExtractData(IPropertiesContainer)} to extract the advanced settings data container.
	 *
	 * @param advancedData The advanced settings data container to extract the values from. Must not be <code>null</code>.
	 * @param data The configuration data. Must not be <code>null</code>.
	 */
	protected void doExtractAdvancedData(IPropertiesContainer advancedData, IPropertiesContainer data) {
		// Feed in the verbosity
		String verbosity = advancedData.getStringProperty("launcher.log.verbosity"); //$NON-NLS-1$
		// A blank or "0" verbosity is written as null, so only non-zero levels are stored. For
		// example, " 0 " becomes null and "3" stays "3". A null value also ends up as null through
		// the else branch, which stores the untrimmed string.
		if (verbosity != null && (verbosity.trim().length() <= 0 || verbosity.trim().equals("0"))) { //$NON-NLS-1$
			data.setProperty("launcher.log.verbosity", null); //$NON-NLS-1$
		}
		else {
			data.setProperty("launcher.log.verbosity", verbosity); //$NON-NLS-1$
		}
		// Feed in the ping timeout
		String pingTimeout = advancedData.getStringProperty("pingTimeout"); //$NON-NLS-1$
		// A ping timeout equal to the default is written as null. With the default "2", both "2"
		// and " 2 " become null, while "5" is stored as is, untrimmed.
		if (pingTimeout != null && (pingTimeout.trim().length() <= 0 || pingTimeout.trim().equals(getDefaultPingTimeout()))) {
			data.setProperty("pingTimeout", null); //$NON-NLS-1$
		}
		else {
			data.setProperty("pingTimeout", pingTimeout); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.controls.panels.AbstractConfigPanel#dataChanged(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer, org.eclipse.swt.events.TypedEvent)
	 */
	@Override
	public boolean dataChanged(IPropertiesContainer data, TypedEvent e) {
		boolean isDirty = super.dataChanged(data, e);

		if (connectControl != null) {
			// Any checkbox that differs from the data marks the panel dirty, on top of whatever
			// the superclass found.
			isDirty |= !data.isProperty("autoConnect", connectControl.getSelection()); //$NON-NLS-1$
		}
		if (debugControl != null) {
			isDirty |= !data.isProperty("autoStartDebugger", debugControl.getSelection()); //$NON-NLS-1$
		}

		// The advanced comparison runs only while nothing else is dirty. advancedData is final and
		// assigned at construction, so it is never null here.
		if (!isDirty && advancedData != null) {
			isDirty |= advancedDataChanged(advancedData, data, e);
		}

		return isDirty;
	}

	/**
	 * Called from within {@link #dataChanged(IPropertiesContainer, TypedEvent)} to determine
	 * if the advanced data portion has changed. The default implementation compares the values
	 * of the verbosity and the ping timeout.
	 *
	 * @param advancedData The advanced settings data container to extract the values from. Must not be <code>null</code>.
	 * @param originalData The original data container to compare the extracted values against. Must not be <code>null</code>.
	 * @param e The typed event triggering the call or <code>null</code>.
	 *
	 * @return <code>True</code> if there are unsaved changes in the panel, <code>false</code> otherwise.
	 */
	protected boolean advancedDataChanged(IPropertiesContainer advancedData, IPropertiesContainer originalData, TypedEvent e) {
		boolean isDirty = false;

		// Compare the verbosity
		String newValue = advancedData.getStringProperty("launcher.log.verbosity"); //$NON-NLS-1$
		String oldValue = originalData.getStringProperty("launcher.log.verbosity"); //$NON-NLS-1$

		// Null, blank and "0" all normalize to "0", matching the way doExtractAdvancedData stores
		// them. A stored null compared with "0" from the dialog is therefore not a change, and "
		// 3" equals "3".
		newValue = newValue != null && newValue.trim().length() > 0 && !newValue.trim().equals("0") ? newValue.trim() : "0"; //$NON-NLS-1$ //$NON-NLS-2$
		oldValue = oldValue != null && oldValue.trim().length() > 0 && !oldValue.trim().equals("0") ? oldValue.trim() : "0"; //$NON-NLS-1$ //$NON-NLS-2$

		isDirty |= !newValue.equals(oldValue);

		// Compare the ping timeout
		newValue = advancedData.getStringProperty("pingTimeout"); //$NON-NLS-1$
		oldValue = originalData.getStringProperty("pingTimeout"); //$NON-NLS-1$

		// Null, blank and the default normalize to the default. With the default "2", a stored
		// null compared with "2" is not a change, but "5" against null is.
		newValue = newValue != null && newValue.trim().length() > 0 && !newValue.trim().equals(getDefaultPingTimeout()) ? newValue.trim() : getDefaultPingTimeout();
		oldValue = oldValue != null && oldValue.trim().length() > 0 && !oldValue.trim().equals(getDefaultPingTimeout()) ? oldValue.trim() : getDefaultPingTimeout();

		isDirty |= !newValue.equals(oldValue);

		return isDirty;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The advanced button is not changed here. For a disabled panel, onAdvancedButtonSelected
		// opens the dialog read-only instead.
		if (connectControl != null) connectControl.setEnabled(enabled);
		if (debugControl != null) debugControl.setEnabled(enabled);
	}

	/**
	 * Returns the default ping timeout in seconds for the panel.
	 * <p>
	 * The default implementation returns "2".
	 *
	 * @return The default ping timeout in seconds.
	 */
	protected String getDefaultPingTimeout() {
		// Overrides must return an integer string with no surrounding whitespace. It is both
		// parsed by Integer.parseInt and compared against trimmed values with equals.
		return "2"; //$NON-NLS-1$
	}
}
