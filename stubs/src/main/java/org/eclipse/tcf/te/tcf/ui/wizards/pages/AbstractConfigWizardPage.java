/* Stand-in for TCF UI's configuration wizard page, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.ui.wizards.pages;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.tcf.te.ui.forms.CustomFormToolkit;
import org.eclipse.tcf.te.ui.forms.parts.AbstractSection;
import org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Wizard page collecting a new configuration: its name, plus a selector and a details section.
 * The name is generated as long as the user has not typed one of his own (that is, as long as it
 * is empty, the last generated one, or matches the configuration name pattern).
 */
public abstract class AbstractConfigWizardPage extends WizardPage implements IValidatingContainer, IDataExchangeNode {
	private FormToolkit toolkit;
	private ManagedForm form;
	private Text configName;
	private AbstractSection selectorSection;
	private AbstractSection detailsSection;
	private String contextHelpId;
	// The name last generated, so it is replaced again even if it does not match the pattern
	private String generatedName;

	public AbstractConfigWizardPage(String pageName) {
		super(pageName);
	}

	public void setContextHelpId(String contextHelpId) {
		this.contextHelpId = contextHelpId;
	}

	protected abstract String getPeerType();

	/**
	 * Returns the name a new configuration gets by default.
	 */
	protected abstract String getNewConfigName();

	/**
	 * Returns the regular expression matching generated configuration names.
	 */
	protected abstract String getConfigNamePattern();

	protected abstract AbstractSection doCreateSelectorSection(IManagedForm form, Composite parent);

	protected abstract AbstractSection doCreateDetailsSection(IManagedForm form, Composite parent);

	public AbstractSection getDetailsSection() {
		return detailsSection;
	}

	@Override
	public void createControl(Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());
		ScrolledForm scrolledForm = toolkit.createScrolledForm(parent);
		form = new ManagedForm(toolkit, scrolledForm);
		form.setContainer(this);
		Composite body = scrolledForm.getBody();
		body.setLayout(new GridLayout());
		doCreateFormContent(body, new CustomFormToolkit(toolkit));
		setControl(scrolledForm);
		// Help is a service of the workbench: pages made without one (tests) have none
		if (contextHelpId != null && PlatformUI.isWorkbenchRunning()) PlatformUI.getWorkbench().getHelpSystem().setHelp(scrolledForm, contextHelpId);
		validate();
	}

	protected void doCreateFormContent(Composite parent, CustomFormToolkit toolkit) {
		FormToolkit tk = toolkit.getFormToolkit();
		Composite panel = tk.createComposite(parent);
		panel.setLayout(new GridLayout(2, false));
		panel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		tk.createLabel(panel, "Connection name:");
		configName = tk.createText(panel, "");
		configName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		configName.addModifyListener(e -> validate());

		selectorSection = doCreateSelectorSection(form, parent);
		if (selectorSection != null) form.addPart(selectorSection);
		detailsSection = doCreateDetailsSection(form, parent);
		if (detailsSection != null) form.addPart(detailsSection);
	}

	/**
	 * Sets the configuration name to a name made unique from the given one, unless the user has typed
	 * a name of his own.
	 */
	public void autoGenerateConfigurationName(String name) {
		if (configName == null || name == null) return;
		String current = configName.getText().trim();
		if (current.length() > 0 && !current.equals(generatedName) && !current.matches(getConfigNamePattern())) return;
		String unique = name;
		for (int i = 2; isUsedName(unique); i++) unique = name + " (" + i + ")";
		generatedName = unique;
		configName.setText(unique);
	}

	/**
	 * Tells if a peer node of the peer model has the given name (case ignored).
	 */
	private boolean isUsedName(final String name) {
		final AtomicBoolean used = new AtomicBoolean();
		Protocol.invokeAndWait(() -> {
			for (IPeerNode node : ModelManager.getPeerModel().getPeerNodes()) {
				if (name.equalsIgnoreCase(node.getPeer().getName())) used.set(true);
			}
		});
		return used.get();
	}

	@Override
	public void validate() {
		if (configName == null) return;
		ValidationResult result = new ValidationResult();
		if (selectorSection != null) {
			selectorSection.isValid();
			result.setResult(selectorSection);
		}
		if (detailsSection != null) {
			detailsSection.isValid();
			result.setResult(detailsSection);
		}
		String name = configName.getText().trim();
		boolean used = name.length() > 0 && isUsedName(name);
		if (name.length() == 0) {
			setMessage("Enter a connection name.", IMessageProvider.INFORMATION);
		} else if (used) {
			setMessage("A connection with this name exists already.", IMessageProvider.ERROR);
		} else {
			setMessage(result.getMessage(), result.getMessageType());
		}
		setPageComplete(result.isValid() && name.length() > 0 && !used);
	}

	@Override
	public void setupData(IPropertiesContainer data) {
		if (selectorSection instanceof IDataExchangeNode) ((IDataExchangeNode)selectorSection).setupData(data);
		if (detailsSection instanceof IDataExchangeNode) ((IDataExchangeNode)detailsSection).setupData(data);
		validate();
	}

	@Override
	public void extractData(IPropertiesContainer data) {
		if (selectorSection instanceof IDataExchangeNode) ((IDataExchangeNode)selectorSection).extractData(data);
		if (detailsSection instanceof IDataExchangeNode) ((IDataExchangeNode)detailsSection).extractData(data);
		data.setProperty(IPeer.ATTR_NAME, configName.getText().trim());
		data.setProperty("Type", getPeerType());
	}

	@Override
	public void dispose() {
		if (form != null) form.dispose();
		if (toolkit != null) toolkit.dispose();
		super.dispose();
	}
}
