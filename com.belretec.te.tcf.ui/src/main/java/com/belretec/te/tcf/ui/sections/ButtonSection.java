/*
 * Builds an untitled form section whose only content is a ButtonPanelControl set up on the
 * section's client area, and hands that control to callers through getAdapter. The control is
 * created during construction and released in dispose before the base class disposes the section.
 * The section text and description are set from the advanced-section messages.
 */
package com.belretec.te.tcf.ui.sections;

import com.belretec.te.tcf.ui.nls.Messages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.ui.forms.parts.AbstractSection;
import org.eclipse.tcf.te.ui.views.editor.controls.ButtonPanelControl;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Section hosting the button panel.
 */
public  class ButtonSection extends AbstractSection {

	// Reference to the button panel control
	private ButtonPanelControl buttonPanelControl = null;

	/**
	 * Constructor.
	 *
	 * @param managedForm The managed form this section is embedded into. Must not be <code>null</code>.
	 * @param parent The parent composite.
	 */
	public ButtonSection(IManagedForm managedForm, Composite parent) {
		// The trailing false argument is handed to the base constructor, and createClient runs
		// immediately so the button panel exists once construction ends.
		super(managedForm, parent, Section.NO_TITLE, false);
		createClient(getSection(), managedForm.getToolkit());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.AbstractFormPart#dispose()
	 */
	@Override
	public void dispose() {
		// The null check and reset keep a second dispose call from disposing the control again.
		if (buttonPanelControl != null) {
			buttonPanelControl.dispose();
			buttonPanelControl = null;
		}
		super.dispose();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.PlatformObject#getAdapter(java.lang.Class)
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		// Callers ask for ButtonPanelControl.class to reach the panel; every other adapter type
		// falls through to the base class.
		if (ButtonPanelControl.class.equals(adapter)) {
			return buttonPanelControl;
		} else {
			return super.getAdapter(adapter);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.forms.parts.AbstractSection#createClient(org.eclipse.ui.forms.widgets.Section, org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	@Override
	protected void createClient(Section section, FormToolkit toolkit) {
		Assert.isNotNull(section);
		Assert.isNotNull(toolkit);

		// Configure the section
		section.setText(Messages.AdvancedSection_title);
		section.setDescription(Messages.AdvancedSection_description);

		// GridData is attached only when the parent is laid out with a GridLayout, since another
		// layout would not accept it.
		if (section.getParent().getLayout() instanceof GridLayout) {
			section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		}

		// Create the client container
		Composite client = createClientContainer(section, 1, toolkit);
		Assert.isNotNull(client);
		section.setClient(client);

		// The panel gets a one-column layout first, and a two-column layout with zero margins then
		// replaces it.
		Composite panel = new Composite(client, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0; layout.marginWidth = 0;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		panel.setBackground(client.getBackground());

		layout = new GridLayout(2, false);
		layout.marginHeight = 0; layout.marginWidth = 0;
		panel.setLayout(layout);

		Composite innerPanel = new Composite(panel, SWT.NONE);
		layout = new GridLayout(1, true);
		layout.marginHeight = 0; layout.marginWidth = 0;
		innerPanel.setLayout(layout);
		innerPanel.setBackground(panel.getBackground());

		// Create the button panel
		buttonPanelControl = new ButtonPanelControl(getManagedForm());
		// The button panel is placed on the client area itself, not on the inner panel.
		buttonPanelControl.setupPanel(client);
		// Clears the updating flag once the widgets are built.
		setIsUpdating(false);
	}
}
