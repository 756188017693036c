/*
 * Edits the agent logging settings through a checkbox that turns logging on and a text field for
 * the log level, exchanged with a properties container under the keys agent.log.enable and
 * agent.log.level. The data-exchange entry points setupData and extractData delegate to
 * initializeWidgets and updateAttributes. The level label and field are enabled only while the
 * checkbox is ticked, and setReadOnly and initializeWidgets also require the section not to be
 * read-only. The widgets are built by the constructor, so the fields are set once construction
 * ends.
 */
package com.belretec.te.tcf.ui.sections;

import com.belretec.te.tcf.ui.nls.Messages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.ui.controls.validator.RegexVerifyListener;
import org.eclipse.tcf.te.ui.forms.parts.AbstractSection;
import org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode;
import org.eclipse.tcf.te.ui.swt.SWTControlUtil;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Agent logging edit section implementation.
 */
public class AgentLoggingSection extends AbstractSection implements IDataExchangeNode {
	/* default */ Button log;
	/* default */ Label logLevelLabel;
	/* default */ Text logLevel;

	/**
	 * Constructor.
	 *
	 * @param managedForm The managed form this section is embedded into. Must not be <code>null</code>.
	 * @param parent The parent composite.
	 */
	public AgentLoggingSection(IManagedForm managedForm, Composite parent) {
		super(managedForm, parent, SWT.NONE);
		// The client is built right here, so log, logLevelLabel and logLevel exist before any data
		// is loaded into them.
		createClient(getSection(), managedForm.getToolkit());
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
		section.setText(Messages.LoggingSection_title);

		// GridData is attached only when the parent uses a GridLayout, because another layout
		// would not accept it.
		if (section.getParent().getLayout() instanceof GridLayout) {
			section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		}

		// Create the client container
		Composite client = createClientContainer(section, 1, toolkit);
		Assert.isNotNull(client);
		section.setClient(client);

		Composite panel = toolkit.createComposite(client);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0; layout.marginWidth = 0;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		panel.setBackground(client.getBackground());

		// Create the log checkbox
		log = toolkit.createButton(panel, Messages.LoggingSection_button_log, SWT.CHECK);
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// The checkbox spans both columns, so the label and text field share the row below it.
		layoutData.horizontalSpan = 2;
		log.setLayoutData(layoutData);
		log.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Enable/disable the log level entry fields
				SWTControlUtil.setEnabled(logLevelLabel, SWTControlUtil.getSelection(log));
				SWTControlUtil.setEnabled(logLevel, SWTControlUtil.getSelection(log));
			}
		});
		log.setBackground(client.getBackground());

		// Create the log level label
		logLevelLabel = toolkit.createLabel(panel, Messages.LoggingSection_logLevel_label, SWT.HORIZONTAL);
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		layoutData.horizontalIndent = 17;
		logLevelLabel.setLayoutData(layoutData);
		logLevelLabel.setBackground(client.getBackground());
		// The checkbox starts unticked, so the label and field start disabled until data or user
		// input ticks it.
		SWTControlUtil.setEnabled(logLevelLabel, SWTControlUtil.getSelection(log));

		// Create the log level entry label field
		logLevel = toolkit.createText(panel, "", SWT.SINGLE);//$NON-NLS-1$
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		logLevel.setLayoutData(layoutData);
		// Accepts a comma-separated list, with optional spaces around commas, where each entry is
		// either 0 with an optional x or X and up to eight hex digits, or a run of letters,
		// digits, underscores and hyphens; for example "0x1F, io" matches, and every entry may be
		// empty.
		logLevel.addVerifyListener(new RegexVerifyListener(SWT.NULL, "((0((x|X)[0-9a-fA-F]{0,8})?)?|([0-9a-zA-Z_-]+)?)?(\\s*,\\s*((0((x|X)[0-9a-fA-F]{0,8})?)?|([0-9a-zA-Z_-]+)?)?)*")); //$NON-NLS-1$
		SWTControlUtil.setEnabled(logLevel, SWTControlUtil.getSelection(log));
	}

	/**
	 * Initializes the widgets from the given properties.
	 *
	 * @param attributes The properties container. Must not be <code>null</code>.
	 */
	public void initializeWidgets(IPropertiesContainer attributes) {
		Assert.isNotNull(attributes);
		// A key missing from the container leaves the matching widget as it is, so loading a
		// partial container keeps earlier values.
		if (log != null && attributes.containsKey("agent.log.enable")) { //$NON-NLS-1$
			SWTControlUtil.setSelection(log, attributes.getBooleanProperty("agent.log.enable")); //$NON-NLS-1$
		}
		if (logLevel != null && attributes.containsKey("agent.log.level")) { //$NON-NLS-1$
			String value = attributes.getStringProperty("agent.log.level"); //$NON-NLS-1$
			SWTControlUtil.setText(logLevel, value);
		}
		// Enablement is recomputed after loading because the checkbox may have changed without
		// firing its selection listener.
		SWTControlUtil.setEnabled(logLevelLabel, !isReadOnly() && SWTControlUtil.getSelection(log));
		SWTControlUtil.setEnabled(logLevel, !isReadOnly() && SWTControlUtil.getSelection(log));
	}

	/**
	 * Writes the widget values into the given properties.
	 *
	 * @param attributes The properties container. Must not be <code>null</code>.
	 */
	public void updateAttributes(IPropertiesContainer attributes) {
		Assert.isNotNull(attributes);
		// Update the properties container
		if (log != null) {
			attributes.setProperty("agent.log.enable", SWTControlUtil.getSelection(log)); //$NON-NLS-1$
		}
		// The level is written only while logging is enabled: ticked with "0x10" stores "0x10",
		// ticked with an empty field stores null, and unticked with "3" also stores null, so no
		// stale level stays in the container.
		if (SWTControlUtil.getSelection(log)) {
			String value = SWTControlUtil.getText(logLevel);
			if (value != null && !"".equals(value)) { //$NON-NLS-1$
				attributes.setProperty("agent.log.level", value); //$NON-NLS-1$
			} else {
				attributes.setProperty("agent.log.level", null); //$NON-NLS-1$
			}
		} else {
			attributes.setProperty("agent.log.level", null); //$NON-NLS-1$
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.forms.parts.AbstractSection#setReadOnly(boolean)
	 */
	@Override
	public void setReadOnly(boolean readOnly) {
		// The base class records the read-only state first, and isReadOnly then reads it in later
		// calls to initializeWidgets.
		super.setReadOnly(readOnly);
		SWTControlUtil.setEnabled(log, !readOnly);
		// The level widgets stay disabled when the checkbox is unticked, even if the section is
		// writable.
		SWTControlUtil.setEnabled(logLevelLabel, !readOnly && SWTControlUtil.getSelection(log));
		SWTControlUtil.setEnabled(logLevel, !readOnly && SWTControlUtil.getSelection(log));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode#setupData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	@Override
	public void setupData(IPropertiesContainer data) {
		initializeWidgets(data);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode#extractData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	@Override
	public void extractData(IPropertiesContainer data) {
		updateAttributes(data);
	}
}
