package com.belretec.te.tcf.ui.controls.panels;

import com.belretec.te.tcf.ui.controls.ConfigurationPanelControl;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.tcf.locator.utils.CommonUtils;
import org.eclipse.tcf.te.ui.controls.BaseControl;
import org.eclipse.tcf.te.ui.controls.BaseWizardConfigurationPanelControl;
import org.eclipse.tcf.te.ui.controls.panels.AbstractWizardConfigurationPanel;
import org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode;
import org.eclipse.tcf.te.ui.interfaces.data.IUpdatable;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Abstract configuration panel implementation providing base behavior
 * for panels used in wizards.
 */
public abstract class AbstractConfigPanel extends AbstractWizardConfigurationPanel implements IDataExchangeNode, IUpdatable {
	/**
	 * The type of the peer. Must not be <code>null</code>.
	 */
	public final String type;
	/**
	 * The sub-type of the peer. Must not be <code>null</code>.
	 */
	public final String subType;
	/**
	 * The simulator type, if subType is equals to "sim".
	 */
	public final String simType;
	/**
	 * The mode. Must not be <code>null</code>.
	 */
	public final String mode;

	/** Holds the original peer model properties */
	protected IPropertiesContainer odc = new PropertiesContainer();

	/**
     * Constructor.
     *
     * @param parentPageControl The parent wizard page control. Must not be <code>null</code>.
     * @param type The peer type. Must not be <code>null</code>.
     * @param subType The peer sub-type. Must not be <code>null</code>.
     * @param simType The peer simulator type. Must not be <code>null</code> if subType equals to "sim".
     * @param mode The mode. Must not be <code>null</code>.
     */
	public AbstractConfigPanel(BaseWizardConfigurationPanelControl parentPageControl, String type, String subType, String simType, String mode) {
		super(parentPageControl);

		this.type = type;
		this.subType = subType;
		this.simType = simType;
		this.mode = mode;
	}

	/**
	 * Returns the dialog settings section name built from type, sub-type
	 * and, for simulators, the simulator type.
	 *
	 * @return The dialog settings section name.
	 */
	public String getDialogSettingsSectionName() {
		// Simulators add the simulator type to the name. For example, type "t" and sub-type "sim"
		// with simulator type "s" gives "t:sim:s", while sub-type "real" gives "t:real".
		return type + ":" + subType + ("sim".equals(subType) ? (":" + simType) : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Returns whether or not the given properties container refers to the same
	 * panel group.
	 * <p>
	 * The default implementation compares the type, the sub-type and, for
	 * simulators, the simulator type to identify a panel group.
	 *
	 * @param data
	 *            The properties container to check and compare against. Must not be <code>null</code>.
	 * @return <code>True</code> if the properties container provides valid data for this panel, <code>false</code> otherwise.
	 */
	protected boolean isSamePanelGroup(IPropertiesContainer data) {
		String oldType = CommonUtils.getType(data);
		String oldSubType = CommonUtils.getSubType(data);
		// The stored simulator type is considered only when the stored sub-type is "sim". Both
		// null counts as a match, and so does equal non-null values.
		String oldSimType = "sim".equals(oldSubType) ? data.getStringProperty("SimulatorType") : null; //$NON-NLS-1$ //$NON-NLS-2$
		if (type.equals(oldType) && subType.equals(oldSubType)
				&& (simType == null && oldSimType == null || simType != null && simType.equals(oldSimType)))
			return true;
		return false;
	}

	/**
	 * Creates the panel composite and fills it via {@link #doSetupPanel(Composite, FormToolkit)}.
	 *
	 * @param parent The parent composite. Must not be <code>null</code>.
	 * @param toolkit The form toolkit. Must not be <code>null</code>.
	 */
	public final void setupPanel(Composite parent, FormToolkit toolkit) {
		Assert.isNotNull(parent);
		Assert.isNotNull(toolkit);

		// Create and prepare the control area
		Composite panel = toolkit.createComposite(parent);
		// The grid has three columns, and subclasses lay out against that number:
		// AbstractAdvancedConfigPanel uses checkboxes spanning two columns beside a one-column
		// button.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		panel.setBackground(parent.getBackground());

		// Set the panel as control
		setControl(panel);

		// Call potential overwritten sanity setup method
		doSetupPanel(panel, toolkit);
	}

	/**
	 * Sanity call to allow subclasses to fill the panel with the required
	 * controls and inputs.
	 *
	 * @param parent The parent composite. Must not be <code>null</code>.
	 * @param toolkit The form toolkit. Must not be <code>null</code>.
	 */
	protected abstract void doSetupPanel(Composite parent, FormToolkit toolkit);

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.interfaces.data.IUpdatable#updateData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	public final void updateData(IPropertiesContainer data) {
		// Call potentially overwritten data population method
		doUpdateData(data);

		// Make sure to set the peer type, sub-type and simulator properties
		// based on the current data of the panel
		data.setProperty("Type", type); //$NON-NLS-1$
		// Written after doUpdateData, so these keys always reflect this panel whatever the
		// subclass put into data.
		data.setProperty("SubType", subType); //$NON-NLS-1$
		// SimulatorType is written only for "sim". Other sub-types leave any existing value in
		// data as it is.
		if ("sim".equals(subType)) { //$NON-NLS-1$
			data.setProperty("SimulatorType", simType); //$NON-NLS-1$
		}
		data.setProperty("Mode", mode); //$NON-NLS-1$
	}

	/**
	 * Sanity call to allow subclasses to populate the data container based on
	 * the current panel content.
	 *
	 * @param data The data container. Must not be <code>null</code>.
	 */
	protected abstract void doUpdateData(IPropertiesContainer data);

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode#setupData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	@Override
	public final void setupData(IPropertiesContainer data) {
		// Null data is ignored here, while extractData asserts non-null.
		if (data == null) return;
		// Remember all original model node properties
		odc.clearProperties();
		// odc is cleared first so that keys from a previous setupData call do not mix into the new
		// snapshot of original properties.
		odc.setProperties(data.getProperties());

		// Call potentially overwritten setup method
		doSetupData(data);
	}

	/**
	 * Sanity call to allow subclasses to initialize the panel content
	 * from the given data container.
	 *
	 * @param data The data container. Must not be <code>null</code>.
	 */
	protected abstract void doSetupData(IPropertiesContainer data);

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode#extractData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	@Override
	public final void extractData(IPropertiesContainer data) {
		// Subclasses overriding doExtractData should call super so the type, sub-type, simulator
		// type and mode are written.
		Assert.isNotNull(data);

		// Call potentially overwritten extraction method
		doExtractData(data);
	}

	/**
	 * Extracts the panel content into the given data container.
	 *
	 * @param data The data container. Must not be <code>null</code>.
	 */
	protected void doExtractData(IPropertiesContainer data) {
        // Make sure to set the peer type, sub-type and simulator properties
	    // based on the current data of the panel
		data.setProperty("Type", type); //$NON-NLS-1$
		data.setProperty("SubType", subType); //$NON-NLS-1$
		if ("sim".equals(subType)) { //$NON-NLS-1$
			data.setProperty("SimulatorType", simType); //$NON-NLS-1$
		}
		data.setProperty("Mode", mode); //$NON-NLS-1$
	}

	/**
	 * Returns whether the control is in a valid state.
	 *
	 * @param control The control. Must not be <code>null</code>.
	 * @return <code>True</code> if valid, <code>false</code> otherwise.
	 */
	protected final boolean checkIsValid(BaseControl control) {
		boolean valid = true;

		if (control != null) {
			valid &= control.isValid();

			// The panel message is replaced only when the control reports a higher message type,
			// so the most severe message seen wins. The validity result is not affected by this.
			if (control.getMessageType() > getMessageType()) {
				setMessage(control.getMessage(), control.getMessageType());
			}
		}

		return valid;
	}

	/**
	 * Returns whether the panel data differs from the given data container.
	 *
	 * @param data The data container to compare against. Must not be <code>null</code>.
	 * @param e The typed event triggering the call or <code>null</code>.
	 * @return <code>True</code> if there are unsaved changes, <code>false</code> otherwise.
	 */
	public boolean dataChanged(IPropertiesContainer data, TypedEvent e) {
		boolean isDirty = false;

		// A difference in type, sub-type, mode, or (for "sim" only) simulator type marks the panel
		// dirty.
		isDirty |= !data.isProperty("Type", type); //$NON-NLS-1$
		isDirty |= !CommonUtils.getSubType(data).equals(subType);
		if("sim".equals(subType)) { //$NON-NLS-1$
		    isDirty |= !data.isProperty("SimulatorType", simType); //$NON-NLS-1$
		}
		isDirty |= !CommonUtils.getMode(data).equals(mode);

		return isDirty;

	}

	/**
	 * Returns the validating container of the parent control.
	 * @return The validating container of the parent control.
	 */
	public IValidatingContainer getValidatingContainer() {
		// This requires the parent control to be a ConfigurationPanelControl. The returned
		// container may be null, and callers here check for that.
		return ((ConfigurationPanelControl)getParentControl()).getValidatingContainer();
	}

	/**
	 * Forwards {@link #dataChanged(TypedEvent)} events to the containing control.
	 * @param e The {@link TypedEvent} which caused the invocation or <code>null</code> if not known.
	 */
	public void dataChanged(TypedEvent e){
		((ConfigurationPanelControl)getParentControl()).dataChanged(e);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.controls.panels.AbstractWizardConfigurationPanel#activate()
	 */
	@Override
	public void activate() {
		// The panel validates after activation so the containing page state reflects this panel. A
		// null validating container is skipped.
		super.activate();
		// Make sure to validate the data to update the containing wizard page.
		IValidatingContainer ivc = this.getValidatingContainer();
		if (ivc != null) {
			ivc.validate();
		}
	}
}
