/* Stand-in for TCF UI's configuration editor page, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.ui.editor;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.services.ServiceUtils;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.ui.forms.CustomFormToolkit;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;
import org.eclipse.tcf.te.ui.views.editor.pages.AbstractEditorPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Editor page showing and editing the properties of a peer node. The sections extract their data into
 * the peer node on save; the page then writes the node's peer through the persistence service.
 */
public abstract class AbstractConfigurationEditorPage extends AbstractEditorPage implements IValidatingContainer {

	protected abstract String getContextHelpId();

	protected abstract String getFormTitle();

	/**
	 * Returns the image the label provider of the edited node gives, or <code>null</code>.
	 */
	protected Image getFormImage() {
		Object node = getEditorInputNode();
		ILabelProvider provider = ServiceUtils.getUIServiceDelegate(node, node, ILabelProvider.class);
		return provider != null ? provider.getImage(node) : null;
	}

	public void setFormTitle(String title) {
		getManagedForm().getForm().setText(title);
	}

	public void setFormImage(Image image) {
		getManagedForm().getForm().setImage(image);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);
		managedForm.getForm().setText(getFormTitle());
		managedForm.getForm().setImage(getFormImage());
		managedForm.getToolkit().decorateFormHeading(managedForm.getForm().getForm());

		Composite body = managedForm.getForm().getBody();
		body.setLayout(new GridLayout());
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		doCreateFormContent(body, new CustomFormToolkit(managedForm.getToolkit()));
		// Help is a service of the workbench: pages made without one (tests) have none
		if (getContextHelpId() != null && PlatformUI.isWorkbenchRunning()) PlatformUI.getWorkbench().getHelpSystem().setHelp(managedForm.getForm(), getContextHelpId());
	}

	protected abstract void doCreateFormContent(Composite parent, CustomFormToolkit toolkit);

	@Override
	public void validate() {
		ValidationResult result = doValidate();
		getManagedForm().getForm().setMessage(result.getMessage(), result.getMessageType());
	}

	protected ValidationResult doValidate() {
		return new ValidationResult();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// A page that is not valid is not saved: it stays dirty with its message
		ValidationResult result = doValidate();
		getManagedForm().getForm().setMessage(result.getMessage(), result.getMessageType());
		if (!result.isValid()) return;
		// Commit the sections: they write their data into the peer node
		super.doSave(monitor);
		final Object node = getEditorInputNode();
		if (node instanceof IPeerNode) {
			final IURIPersistenceService service = ServiceManager.getInstance().getService(IURIPersistenceService.class);
			Protocol.invokeAndWait(() -> {
				try {
					service.write(((IPeerNode)node).getPeer(), null);
				} catch (IOException e) {
					Platform.getLog(getClass()).log(Status.error("Saving " + ((IPeerNode)node).getName() + " failed", e));
				}
			});
		}
		postDoSave(monitor);
	}

	/**
	 * Called after the page has been saved.
	 */
	public void postDoSave(IProgressMonitor monitor) {
	}
}
