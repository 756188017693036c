/* Stand-in for TCF UI's new connection wizard, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.ui.wizards;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IStepperOperationService;
import org.eclipse.tcf.te.runtime.stepper.utils.StepperHelper;
import org.eclipse.tcf.te.tcf.core.peers.Peer;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelLookupService;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelRefreshService;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * New connection wizard. Its pages are set up with the initial data; on finish the data collected from the
 * pages is written as a new peer through the persistence service, the peer model is refreshed so that it
 * holds the new peer node, and the node is connected if "autoConnect" was chosen.
 */
public abstract class NewWizard extends Wizard implements INewWizard {

	protected abstract String getWizardTitle();

	protected abstract String getPeerType();

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(getWizardTitle());
	}

	/**
	 * Returns the data the pages are set up with.
	 */
	protected IPropertiesContainer getInitialData() {
		return new PropertiesContainer();
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		IPropertiesContainer data = getInitialData();
		for (IWizardPage page : getPages()) {
			if (page instanceof IDataExchangeNode) ((IDataExchangeNode)page).setupData(data);
		}
	}

	@Override
	public boolean performFinish() {
		final IPropertiesContainer data = new PropertiesContainer();
		for (IWizardPage page : getPages()) {
			if (page instanceof IDataExchangeNode) ((IDataExchangeNode)page).extractData(data);
		}
		final boolean autoConnect = data.getBooleanProperty("autoConnect");
		data.setProperty("autoConnect", null);

		final Map<String, String> attributes = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : data.getProperties().entrySet()) {
			if (entry.getValue() != null) attributes.put(entry.getKey(), entry.getValue().toString());
		}
		attributes.put(IPeer.ATTR_ID, UUID.randomUUID().toString());

		final IURIPersistenceService persistenceService = ServiceManager.getInstance().getService(IURIPersistenceService.class);
		final IPeerModelRefreshService refreshService = ModelManager.getPeerModel().getService(IPeerModelRefreshService.class);
		final IOException[] error = new IOException[1];
		Protocol.invokeAndWait(() -> {
			try {
				persistenceService.write(new Peer(attributes), null);
			} catch (IOException e) {
				error[0] = e;
				return;
			}
			// Re-read the persisted peers: the model then holds the new peer node
			refreshService.refresh(new Callback() {
				@Override
				protected void internalDone(Object caller, IStatus status) {
					if (!autoConnect) return;
					IPeerNode node = ModelManager.getPeerModel().getService(IPeerModelLookupService.class).lkupPeerModelById(attributes.get(IPeer.ATTR_ID));
					IStepperOperationService service = node != null ? StepperHelper.getService(node, "connect") : null;
					if (service != null) StepperHelper.scheduleStepperJob(node, "connect", service, new PropertiesContainer(), null, null);
				}
			});
		});
		if (error[0] != null) MessageDialog.openError(getShell(), getWindowTitle(), "Saving the connection failed: " + error[0].getMessage());
		return error[0] == null;
	}
}
