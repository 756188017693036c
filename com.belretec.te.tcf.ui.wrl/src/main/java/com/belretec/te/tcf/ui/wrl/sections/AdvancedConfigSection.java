/*
 * Builds a form section with two file pickers, a root file system directory and a kernel image
 * file, placed in one client composite. createClient creates both controls; each reports text
 * edits back through the section's dataChanged and validates through the section's validating
 * container. The remaining overrides forward data setup, extraction, dirty checks, validation,
 * dialog-settings persistence and enablement to the two controls. Each forwarding call skips a
 * control that is still null because createClient has not run or dispose has already cleared it.
 */
package com.belretec.te.tcf.ui.wrl.sections;

import com.belretec.te.tcf.ui.sections.AbstractSection;
import com.belretec.te.tcf.ui.wrl.controls.KernelFileControl;
import com.belretec.te.tcf.ui.wrl.nls.Messages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.ui.controls.file.DirectorySelectionControl;
import org.eclipse.tcf.te.ui.controls.validator.DirectoryNameValidator;
import org.eclipse.tcf.te.ui.controls.validator.Validator;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * WRLinux advanced configuration section implementation.
 */
public class AdvancedConfigSection extends AbstractSection {

	// References to various controls we need to remember to interact with them
	private DirectorySelectionControl rootFSControl;
	/**
	 * Both controls are null before createClient and after dispose; the forwarding methods
	 * null-check them before use.
	 */
	private KernelFileControl kernelImageControl;

    /**
     * Constructor.
     *
     * @param form The managed form this section is embedded in.
     * @param parent The parent composite the section UI is created in.
     */
	public AdvancedConfigSection(IManagedForm form, Composite parent) {
		super(form, parent);
	}

    /* (non-Javadoc)
     * @see com.belretec.te.tcf.ui.sections.AbstractSection#dispose()
     */
    @Override
    public void dispose() {
        // The superclass is disposed first, then each control, and the fields are cleared so later
        // forwarding calls skip them.
        super.dispose();

        if (rootFSControl != null) {
            rootFSControl.dispose();
            rootFSControl = null;
        }
        if (kernelImageControl != null) {
            kernelImageControl.dispose();
            kernelImageControl = null;
        }
    }

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.sections.AbstractSection#createClient(org.eclipse.ui.forms.widgets.Section, org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	@Override
	protected void createClient(Section section, FormToolkit toolkit) {
		Assert.isNotNull(section);
		Assert.isNotNull(toolkit);

		// Configure the section
		section.setText(Messages.AdvancedConfigSection_title);

		// If the parent uses a grid layout, let the section fill the available horizontal space.
		if (section.getParent().getLayout() instanceof GridLayout) {
			// Fill horizontally but not vertically, so the section stretches only with the form's
			// width.
			section.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}

		// Get the final composite to fill in
		Composite client = createClientContainer(section, 3, toolkit);
		Assert.isNotNull(client);

		// Set the client composite
		section.setClient(client);

		// Create the raw content
		rootFSControl = new DirectorySelectionControl(null) {
			@Override
			public void modifyText(ModifyEvent e) {
				super.modifyText(e);
				// The control handles the edit first, then the section is notified so it can react
				// to the new value.
				AdvancedConfigSection.this.dataChanged(e);
			}
			@Override
			public IValidatingContainer getValidatingContainer() {
				// Routes validation results to the container that owns this section.
				return AdvancedConfigSection.this.getValidatingContainer();
			}
			@Override
			protected String getPropertiesKey() {
				// Names the properties-container key this control's value is tied to.
				return "RootFileSystem"; //$NON-NLS-1$
			}

			@Override
			protected Validator doCreateEditFieldValidator() {
				// The flags are OR-ed together, so a value passes only if the directory both
				// exists and is readable.
				return new DirectoryNameValidator(DirectoryNameValidator.ATTR_MUST_EXIST | DirectoryNameValidator.ATTR_CAN_READ);
			}
		};
		rootFSControl.setFormToolkit(toolkit);
		rootFSControl.setEditFieldLabel(Messages.RealTargetConfigPanel_rootFS_label);
		rootFSControl.setParentControlIsInnerPanel(true);
		rootFSControl.setupPanel(client);

		// Unlike the root file system control, no edit field label, key or validator is set here;
		// those are left to KernelFileControl.
		kernelImageControl = new KernelFileControl(null) {
			@Override
			public void modifyText(ModifyEvent e) {
				super.modifyText(e);
				AdvancedConfigSection.this.dataChanged(e);
			}
			@Override
			public IValidatingContainer getValidatingContainer() {
				return AdvancedConfigSection.this.getValidatingContainer();
			}

			@Override
	        protected boolean isMandatory() {
	        	// Marks the kernel image as optional.
	        	return false;
	        }
		};
		kernelImageControl.setFormToolkit(toolkit);
		kernelImageControl.setParentControlIsInnerPanel(true);
		kernelImageControl.setupPanel(client);

		// Mark the section update done
		setIsUpdating(false);
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.sections.AbstractSection#doSetupData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	@Override
	protected void doSetupData(IPropertiesContainer data) {
		// Fills each existing control from the properties container.
		if (rootFSControl != null) rootFSControl.setupData(data);
		if (kernelImageControl != null) kernelImageControl.setupData(data);
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.sections.AbstractSection#doExtractData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	@Override
	protected void doExtractData(IPropertiesContainer data) {
		// Copies each existing control's value into the properties container.
		if (rootFSControl != null) rootFSControl.extractData(data);
		if (kernelImageControl != null) kernelImageControl.extractData(data);
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.sections.AbstractSection#checkDataChanged(org.eclipse.swt.events.TypedEvent)
	 */
	@Override
	protected boolean checkDataChanged(TypedEvent e) {
		boolean isDirty = false;

		// Uses |= rather than ||, so every existing control is asked even after one reports a
		// change; the section is dirty if either control is.
		if (rootFSControl != null) isDirty |= rootFSControl.checkDataChanged(odc);
		if (kernelImageControl != null) isDirty |= kernelImageControl.checkDataChanged(odc);

		return isDirty;
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.sections.AbstractSection#checkIsValid()
	 */
	@Override
	protected boolean checkIsValid() {
		boolean valid = true;

		// Uses &= so both controls are checked even when the first fails; the section is valid
		// only if both are.
		valid &= checkIsValid(rootFSControl);
		valid &= checkIsValid(kernelImageControl);

		return valid;
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.sections.AbstractSection#saveWidgetValues(org.eclipse.jface.dialogs.IDialogSettings)
	 */
	@Override
    public void saveWidgetValues(IDialogSettings settings) {
	    // The superclass state is saved first, then each existing control's widget values into the
	    // same settings.
	    super.saveWidgetValues(settings);
		if (rootFSControl != null) rootFSControl.saveWidgetValues(settings, null);
		if (kernelImageControl != null) kernelImageControl.saveWidgetValues(settings, null);
    }

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.sections.AbstractSection#restoreWidgetValues(org.eclipse.jface.dialogs.IDialogSettings)
	 */
	@Override
    public void restoreWidgetValues(IDialogSettings settings) {
	    super.restoreWidgetValues(settings);
		// Restores in the same order as saveWidgetValues writes.
		if (rootFSControl != null) rootFSControl.restoreWidgetValues(settings, null);
		if (kernelImageControl != null) kernelImageControl.restoreWidgetValues(settings, null);
    }

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.sections.AbstractSection#updateEnablement()
	 */
	@Override
	public void updateEnablement() {
		// Get the section state; the controls are enabled only if there is no context or it is connected
		boolean enabled = isEnabled() && !isReadOnly() && (context == null || context.getConnectState() == 1);

		// Update the controls
		if (rootFSControl != null) rootFSControl.setEnabled(enabled);
		// Both controls share one flag. For example, with the section enabled and writable but a
		// context whose connect state is 0, both are disabled.
		if (kernelImageControl != null) kernelImageControl.setEnabled(enabled);
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.sections.AbstractSection#setReadOnly(boolean)
	 */
	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);

		// Enablement depends on isReadOnly, so it is recomputed right after the flag changes.
		updateEnablement();
	}

}
