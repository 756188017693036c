/* Stand-in for TCF UI's ping timeout section, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.ui.sections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.ui.forms.parts.AbstractSection;
import org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Edit section for the peer attribute "pingTimeout" (seconds).
 */
public class PingTimeoutSection extends AbstractSection implements IDataExchangeNode {
	private final int defaultTimeout;
	private Text timeout;

	public PingTimeoutSection(IManagedForm form, Composite parent) {
		this(form, parent, 10);
	}

	public PingTimeoutSection(IManagedForm form, Composite parent, int defaultTimeout) {
		super(form, parent, SWT.NONE);
		this.defaultTimeout = defaultTimeout;
		createClient(getSection(), form.getToolkit());
	}

	@Override
	protected void createClient(Section section, FormToolkit toolkit) {
		section.setText("Ping Timeout");
		if (section.getParent().getLayout() instanceof GridLayout) {
			section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		}
		Composite client = createClientContainer(section, 2, toolkit);
		section.setClient(client);
		toolkit.createLabel(client, "Timeout (seconds):");
		timeout = toolkit.createText(client, Integer.toString(defaultTimeout));
		timeout.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Digits only
		timeout.addVerifyListener(e -> e.doit = e.text.matches("[0-9]*"));
		setIsUpdating(false);
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		timeout.setEnabled(!readOnly);
	}

	@Override
	public void setupData(IPropertiesContainer data) {
		String value = data.getStringProperty("pingTimeout");
		timeout.setText(value != null && value.trim().length() > 0 ? value.trim() : Integer.toString(defaultTimeout));
	}

	@Override
	public void extractData(IPropertiesContainer data) {
		String value = timeout.getText().trim();
		// An empty field or the default is stored as no value
		data.setProperty("pingTimeout", value.length() == 0 || value.equals(Integer.toString(defaultTimeout)) ? null : value);
	}
}
