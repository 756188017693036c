package com.belretec.te.tcf.ui.sections;

import com.belretec.te.tcf.ui.nls.Messages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode;
import org.eclipse.tcf.te.ui.swt.SWTControlUtil;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Edit section for the launcher log verbosity.
 *
 */
@SuppressWarnings("restriction")
public class LauncherVerbositySection extends org.eclipse.tcf.te.ui.forms.parts.AbstractSection implements IDataExchangeNode {
	/**
	 * Created in createClient; initializeWidgets checks it for null, so it can run before the
	 * controls exist.
	 */
	Combo verbosity;
	Label verbosityLabel;

	/**
	 * Constructor.
	 *
	 * @param form
	 *            The managed form. Must not be <code>null</code>.
	 * @param parent
	 *            The parent composite. Must not be <code>null</code>.
	 */
	public LauncherVerbositySection(IManagedForm form, Composite parent) {
		super(form, parent, SWT.NONE);
		// This runs after the super constructor has built the section, so getSection() is
		// available here.
		createClient(getSection(), form.getToolkit());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createClient(Section section, FormToolkit toolkit) {
		Assert.isNotNull(section);
		Assert.isNotNull(toolkit);

		section.setText(Messages.LauncherVerbositySection_title);
		// GridData is set only when the parent uses GridLayout, since other layouts expect their
		// own layout data type.
		if (section.getParent().getLayout() instanceof GridLayout) {
			section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		}
		Composite client = createClientContainer(section, 1, toolkit);
		Assert.isNotNull(client);
		section.setClient(client);
		Composite panel = toolkit.createComposite(client);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		panel.setBackground(client.getBackground());

		verbosityLabel = toolkit.createLabel(panel, Messages.LauncherVerbositySection_verbosity_label, SWT.HORIZONTAL);
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		verbosityLabel.setLayoutData(layoutData);
		verbosityLabel.setBackground(client.getBackground());

		verbosity = new Combo(panel, SWT.DROP_DOWN);
		toolkit.adapt(verbosity, true, true);
		// DROP_DOWN without READ_ONLY lets the user type text other than the three listed items.
		verbosity.setItems(new String[] { "0", "1", "2" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Starts at "0". updateAttributes treats "0" as no value and stores nothing for it.
		verbosity.select(0);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// The field is sized to about 5 characters, which fits the single-digit items.
		layoutData.widthHint = SWTControlUtil.convertWidthInCharsToPixels(verbosity, 5);
		verbosity.setLayoutData(layoutData);
	}

	/**
	 * Initialize the widget controls from the given peer attributes map.
	 *
	 * @param attributes
	 *            The peer properties. Must not be <code>null</code>.
	 */
	public void initializeWidgets(IPropertiesContainer attributes) {
		Assert.isNotNull(attributes);
		if (verbosity != null) {
			// If the key is absent, the current selection stays as it is, which is "0" on a fresh
			// section.
			if (attributes.containsKey("launcher.log.verbosity")) { //$NON-NLS-1$
				String value = attributes.getStringProperty("launcher.log.verbosity"); //$NON-NLS-1$
				// The item is chosen by matching its text against the stored string value.
				SWTControlUtil.select(verbosity, SWTControlUtil.indexOf(verbosity, value));
			}
		}
	}

	/**
	 * Updates the peers properties from the widget controls of the section. Must be called only on valid fields
	 * content.
	 *
	 * @param attributes
	 *            The peer properties. Must not be <code>null</code>.
	 */
	public void updateAttributes(IPropertiesContainer attributes) {
		Assert.isNotNull(attributes);
		String value = SWTControlUtil.getText(verbosity);
		// Null, empty and "0" all clear the property, so the default level is never stored. Any
		// other text, including typed text that is not one of the items, is stored exactly as
		// shown in the combo.
		if (value != null && !"".equals(value) && !"0".equals(value)) { //$NON-NLS-1$ //$NON-NLS-2$
			attributes.setProperty("launcher.log.verbosity", value); //$NON-NLS-1$
		} else {
			attributes.setProperty("launcher.log.verbosity", null); //$NON-NLS-1$
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.forms.parts.AbstractSection#setReadOnly(boolean)
	 */
	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);

		SWTControlUtil.setEnabled(verbosity, !readOnly);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode#setupData(org.eclipse.tcf.te.runtime.interfaces.
	 * properties.IPropertiesContainer)
	 */
	@Override
	public void setupData(IPropertiesContainer data) {
		// The data exchange interface simply uses the public initialize method.
		initializeWidgets(data);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode#extractData(org.eclipse.tcf.te.runtime.interfaces.
	 * properties.IPropertiesContainer)
	 */
	@Override
	public void extractData(IPropertiesContainer data) {
		// The data exchange interface simply uses the public update method.
		updateAttributes(data);
	}

}
