/* Stand-in for Target Explorer's section dialog, written from the callers in this project. */
package org.eclipse.tcf.te.ui.dialogs;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.ui.forms.parts.AbstractSection;
import org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode;
import org.eclipse.tcf.te.ui.jface.dialogs.CustomTitleAreaDialog;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Dialog showing form sections. The data given to {@link #setupData(IPropertiesContainer)} is
 * set into the sections; on OK the sections write their data into it (they may read what it holds, e.g. the
 * QEMU simulator section its PlatformPrjRoot) for {@link #extractData(IPropertiesContainer)}.
 */
public abstract class AbstractSectionDialog extends CustomTitleAreaDialog implements IValidatingContainer {
	private final String dialogTitle;
	private final String title;
	private final String message;
	private final boolean readOnly;
	private final IPropertiesContainer data = new PropertiesContainer();
	private AbstractSection[] sections = new AbstractSection[0];
	private FormToolkit toolkit;

	/**
	 * @param readOnly If <code>true</code>, the sections are read-only.
	 */
	public AbstractSectionDialog(Shell shell, String dialogTitle, String title, String message, boolean readOnly, String contextHelpId) {
		super(shell, contextHelpId);
		this.dialogTitle = dialogTitle;
		this.title = title;
		this.message = message;
		this.readOnly = readOnly;
	}

	/**
	 * Creates the sections of the dialog.
	 */
	protected abstract AbstractSection[] createSections(IManagedForm form, Composite parent);

	/**
	 * Returns the dialog settings section name for the given class.
	 */
	protected String getDialogSettingsSection(Class<?> clazz) {
		return clazz.getName();
	}

	@Override
	public String getDialogSettingsSectionName() {
		return getDialogSettingsSection(getClass());
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void createDialogAreaContent(Composite parent) {
		setDialogTitle(dialogTitle);
		setTitle(title);
		setDefaultMessage(message, NONE);

		toolkit = new FormToolkit(parent.getDisplay());
		ScrolledForm scrolledForm = toolkit.createScrolledForm(parent);
		scrolledForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scrolledForm.getBody().setLayout(new GridLayout());
		ManagedForm form = new ManagedForm(toolkit, scrolledForm);
		form.setContainer(this);

		sections = createSections(form, scrolledForm.getBody());
		for (AbstractSection section : sections) {
			form.addPart(section);
			section.setReadOnly(readOnly);
			section.restoreWidgetValues(getDialogSettings());
			if (section instanceof IDataExchangeNode) ((IDataExchangeNode)section).setupData(data);
		}
		scrolledForm.reflow(true);
	}

	@Override
	protected org.eclipse.swt.widgets.Control createContents(Composite parent) {
		org.eclipse.swt.widgets.Control control = super.createContents(parent);
		validate();
		return control;
	}

	/**
	 * Validates the sections: the most severe message is shown, an error disables OK.
	 */
	@Override
	public void validate() {
		ValidationResult result = new ValidationResult();
		for (AbstractSection section : sections) {
			section.isValid();
			result.setResult(section);
		}
		setMessage(result.getMessage(), result.getMessageType());
		if (getButton(OK) != null) getButton(OK).setEnabled(result.isValid());
	}

	/**
	 * Sets the data the sections are set up with.
	 */
	public void setupData(IPropertiesContainer data) {
		this.data.clearProperties();
		this.data.setProperties(data.getProperties());
	}

	/**
	 * Copies the data collected from the sections on OK into the given container.
	 */
	public void extractData(IPropertiesContainer data) {
		for (Map.Entry<String, Object> entry : this.data.getProperties().entrySet()) {
			data.setProperty(entry.getKey(), entry.getValue());
		}
	}

	@Override
	protected void saveWidgetValues() {
		for (AbstractSection section : sections) {
			if (section instanceof IDataExchangeNode) ((IDataExchangeNode)section).extractData(data);
			section.saveWidgetValues(getDialogSettings());
		}
	}

	@Override
	protected void dispose() {
		for (AbstractSection section : sections) section.dispose();
		sections = new AbstractSection[0];
		if (toolkit != null) toolkit.dispose();
		toolkit = null;
	}
}
