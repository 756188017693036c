/*
 * Provides an edit-and-browse text field for a target address that may be preceded by proxy hops
 * separated by " / ". Text becomes peer properties through decodeAddress, which delegates to
 * TargetAddressHelper. Properties become text through encodeAddress, which can hide transport and
 * port values equal to the defaults; setupData, extractData and checkDataChanged all go through
 * this pair. The browse button opens a locator node selection dialog, preselected with the node
 * matching the current text, and locator lookups and peer attribute reads run on the TCF dispatch
 * thread through Protocol.invokeAndWait. Subclasses tune behaviour through the protected hooks for
 * proxies, mandatory input, default transport and port display, and the browse button.
 */
package com.belretec.te.tcf.ui.controls;

import com.belretec.te.tcf.core.utils.TargetAddressHelper;
import com.belretec.te.tcf.ui.nls.Messages;
import com.belretec.te.tcf.ui.sections.AbstractSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tcf.core.TransientPeer;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.tcf.core.util.persistence.PeerDataHelper;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.ILocatorNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.ILocatorModelLookupService;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.tcf.te.tcf.ui.dialogs.LocatorNodeSelectionDialog;
import org.eclipse.tcf.te.tcf.ui.wizards.pages.AbstractConfigWizardPage;
import org.eclipse.tcf.te.ui.controls.BaseEditBrowseTextControl;
import org.eclipse.tcf.te.ui.controls.validator.RegexValidator;
import org.eclipse.tcf.te.ui.controls.validator.Validator;
import org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;

@SuppressWarnings("restriction")
public class AddressSelectionControl extends BaseEditBrowseTextControl
									implements IDataExchangeNode, IContentProposalProvider {
	/**
	 * Supplies the validating container, which is also used to reach the configuration wizard page
	 * for automatic name generation.
	 */
	private final AbstractSection parentSection;

	public AddressSelectionControl(AbstractSection parentSection) {
		// No parent page is passed to the base control; the validating container is reached
		// through parentSection instead.
		super(null);

		// Create the browse button
		setHideBrowseButton(!hasBrowseButton());
		// Set default label
		setEditFieldLabel(Messages.AddressSelectionControl_label);

		// Assigned only after the hook calls above, so an override of hasBrowseButton must not
		// rely on parentSection.
		this.parentSection = parentSection;
	}

	/**
	 * When false, encodeAddress writes a transport prefix only if the stored transport is
	 * non-blank and differs, ignoring case, from the default.
	 */
	protected boolean showDefaultTransport(boolean isProxy) {
		return false;
	}

	protected String getDefaultTransport(boolean isProxy) {
		return TargetAddressHelper.getDefaultTransport(isProxy);
	}

	/**
	 * When true, encodeAddress writes the default port even if the data holds no port, except when
	 * that default is "0".
	 */
	protected boolean showDefaultPort(boolean isProxy) {
		return true;
	}

	protected String getDefaultPort(boolean isProxy) {
		return TargetAddressHelper.getDefaultPort(isProxy);
	}

	protected String getTransportRegex(boolean isProxy) {
		return TargetAddressHelper.getTransportRegex(isProxy);
	}

	protected String getAddressRegex(boolean isProxy) {
		return TargetAddressHelper.getAddressPartRegex(isProxy);
	}

	/**
	 * The full-address pattern, including proxy hops when isProxyAllowed is true, used by the edit
	 * field validator.
	 */
	protected String getAddressRegex() {
		return TargetAddressHelper.getAddressRegex(isProxyAllowed());
	}

	protected boolean hasBrowseButton() {
		return true;
	}

	protected boolean isProxyAllowed() {
		return true;
	}

	protected boolean isMandatory() {
		return true;
	}

	/**
	 * The mandatory flag is read from the control hook each time the validator asks, so subclasses
	 * that override isMandatory affect empty-field validation.
	 */
	protected Validator doCreateEditFieldValidator() {
		return new RegexValidator(0, getAddressRegex()) {
			public boolean isMandatory() {
				return AddressSelectionControl.this.isMandatory();
			}

			@Override
			public boolean isValid(String text) {
				return super.isValid(text);
			}
		};
	}

	/**
	 * Replaces the generic regex messages so that users see address-format hints, with the proxy
	 * wording when proxies are allowed.
	 */
	protected void configureEditFieldValidator(Validator validator) {
		// Inject the user friendly error message
		if (isProxyAllowed()) {
			validator.setMessageText("RegexValidator_Error_InvalidValue", Messages.AddressSelectionControl_error_invalidValue_proxy); //$NON-NLS-1$
			validator.setMessageText("RegexValidator_Information_MissingValue", Messages.AddressSelectionControl_info_missingValue_proxy); //$NON-NLS-1$
		} else {
			validator.setMessageText("RegexValidator_Error_InvalidValue", Messages.AddressSelectionControl_error_invalidValue); //$NON-NLS-1$
			validator.setMessageText("RegexValidator_Information_MissingValue", Messages.AddressSelectionControl_info_missingValue); //$NON-NLS-1$
		}
	}

	@Override
	protected Control doCreateEditFieldControl(Composite parent) {
		Control control = super.doCreateEditFieldControl(parent);

		try {
			char[] autoActivationCharacters = new char [] { ' ' };
			KeyStroke keyStroke = KeyStroke.getInstance("Ctrl+Space"); //$NON-NLS-1$
			// Content assist opens on Ctrl+Space or on typing a space, using the Text or Combo
			// adapter that matches the created control. If creating the key stroke or the adapter
			// throws, the control is returned without content assist.
			new ContentProposalAdapter(control, control instanceof Text ? new TextContentAdapter() : new ComboContentAdapter(), this, keyStroke, autoActivationCharacters) {
			};
		} catch (Exception e) {
		}

		return control;
	}

	/**
	 * Ignores contents and position and returns fixed templates: two plain forms, plus three proxy
	 * forms when proxies are allowed. Each proposal has empty content and cursor position 0, so
	 * accepting one inserts nothing and only its label and description act as a format hint.
	 */
	public IContentProposal[] getProposals(String contents, int position) {
		List<IContentProposal> proposals = new ArrayList<IContentProposal>();

		// Add IP or Name
		proposals.add(new ContentProposal("", "<IP or Name>", "Add IP or Name\n\nExample:\t192.128.1.100\n\t\t\tlocalhost", 0)); //$NON-NLS-1$ //$NON-NLS-2$

		// Add IP or Name:Port
		proposals.add(new ContentProposal("", "<IP or Name>:<Port>", "Add IP or Name and Port\n\nExample:\t192.128.1.100:1234\n\t\t\tlocalhost:1234", 0)); //$NON-NLS-1$ //$NON-NLS-2$

		if (isProxyAllowed()) {
			proposals.add(new ContentProposal("", "<Proxy IP or Name> / <IP or Name>", "Add Proxy Address\n\nExample:\t192.128.1.200 / 10.0.0.1:1234", 0)); //$NON-NLS-1$ //$NON-NLS-2$
			proposals.add(new ContentProposal("", "<Proxy IP or Name>:<Port> / <IP or Name>", "Add Proxy Address\n\nExample:\t192.128.1.200:1234 / 10.0.0.1", 0)); //$NON-NLS-1$ //$NON-NLS-2$
			proposals.add(new ContentProposal("", "<Proxy IP or Name>:<Port> / <IP or Name>:<Port>", "Add Proxy Address\n\nExample:\t192.128.1.200:1234 / 10.0.0.1:1234", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return proposals.toArray(new IContentProposal[proposals.size()]);
	}

	/**
	 * Returns if content assist should be enabled at all.
	 *
	 * @return <code>True</code> if the content assist should be enabled, <code>false</code> otherwise.
	 */
	protected boolean hasContentAssist() {
		return getEditFieldControl().isEnabled();
	}

	/**
	 * Looks up the locator node matching the address currently entered in the control.
	 */
	private ILocatorNode getLocatorNode() {
		// Initialize the result
		final AtomicReference<ILocatorNode> selectedLocatorNode = new AtomicReference<ILocatorNode>();

		// Create the peer data container
		final IPropertiesContainer data = new PropertiesContainer();
		// Extract data from the given control
		extractData(data);

		// extractData has already decoded the text on the calling thread. The peer is then built
		// and looked up on the TCF dispatch thread, and the caller blocks until that finishes.
		Protocol.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				// Create a peer instance from the data
				String host = data.getStringProperty(IPeer.ATTR_IP_HOST);
				String port = data.getStringProperty(IPeer.ATTR_IP_PORT);
				String transport = data.getStringProperty(IPeer.ATTR_TRANSPORT_NAME);

				String id = transport + ":" + host + ":" + port; //$NON-NLS-1$ //$NON-NLS-2$
				// Setup the attributes map
				Map<String, String> attrs = new HashMap<String, String>();
				attrs.put(IPeer.ATTR_ID, id);
				attrs.put(IPeer.ATTR_IP_HOST, host);
				attrs.put(IPeer.ATTR_IP_PORT, port);
				attrs.put(IPeer.ATTR_TRANSPORT_NAME, transport);
				// Carries the encoded proxy list over, so an address behind proxies is looked up
				// together with those proxies.
				attrs.put("Proxies", data.getStringProperty("Proxies")); //$NON-NLS-1$ //$NON-NLS-2$

				IPeer peer = new TransientPeer(attrs);

				// Get the locator model lookup service
				ILocatorModelLookupService lkup = ModelManager.getLocatorModel().getService(ILocatorModelLookupService.class);
				// The lookup may find nothing and return null; onButtonControlSelected then opens
				// the dialog with no preselection.
				selectedLocatorNode.set(lkup.lkupLocatorNode(peer));
			}
		});

		return selectedLocatorNode.get();
	}

	public IValidatingContainer getValidatingContainer(){
		return parentSection.getValidatingContainer();
	}

	protected void onButtonControlSelected() {
		// The dialog is shown with proxy support matching isProxyAllowed. Cancelling it, or
		// confirming with an empty or unstructured selection, leaves the text unchanged.
		LocatorNodeSelectionDialog dialog = new LocatorNodeSelectionDialog(null, isProxyAllowed()) {
			protected String getDialogTitle() {
				return Messages.AddressSelectionControl_LocatorNodeSelectionDialog_dialogTitle;
			}

			protected String getTitle() {
				return Messages.AddressSelectionControl_LocatorNodeSelectionDialog_title;
			}

			protected String getDefaultMessage() {
				return AddressSelectionControl.this.isProxyAllowed() ?
						Messages.AddressSelectionControl_LocatorNodeSelectionDialog_message_proxy :
							Messages.AddressSelectionControl_LocatorNodeSelectionDialog_message;
			}
		};

		// Get the locator node representing the current address
		ILocatorNode locatorNode = getLocatorNode();

		// Preselect it in the dialog
		dialog.setSelection(locatorNode != null ? new StructuredSelection(locatorNode) : null);

		// Open the dialog
		if (dialog.open() == Window.OK) {
			ISelection selection = dialog.getSelection();
			if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
				if (((IStructuredSelection)selection).getFirstElement() instanceof ILocatorNode) {
					// A locator node was chosen, so its peer attributes are copied on the dispatch
					// thread and then encoded as the new field text.
					final IPeer peer = ((ILocatorNode)((IStructuredSelection)selection).getFirstElement()).getPeer();

					final IPropertiesContainer data = new PropertiesContainer();
					Protocol.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							for (Map.Entry<String, String> attribute : peer.getAttributes().entrySet())
								data.setProperty(attribute.getKey(), attribute.getValue());
						}
					});

					String address = encodeAddress(data);

					setEditFieldControlText(address);

					// A configuration name is generated only when the peer has a name and the
					// validating container is a configuration wizard page.
					if (data.getStringProperty(IPeer.ATTR_NAME) != null
							&& parentSection.getValidatingContainer() instanceof AbstractConfigWizardPage) {
						AbstractConfigWizardPage parentWizardPage = (AbstractConfigWizardPage) parentSection.getValidatingContainer();
						parentWizardPage.autoGenerateConfigurationName(data.getStringProperty(IPeer.ATTR_NAME));
					}
				} else {
					// The selection is non-empty but not a locator node, so the current text is
					// kept with its proxy hops removed and the target is re-encoded with the same
					// default-hiding rules.
					IPropertiesContainer data = new PropertiesContainer();
					decodeAddress(getEditFieldControlText(), data);

					// Drop proxies
					data.setProperty("Proxies", null); //$NON-NLS-1$

					String address = encodeAddress(data);

					setEditFieldControlText(address);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode#setupData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	@Override
	public void setupData(IPropertiesContainer data) {
		// Get the address string
		String address = encodeAddress(data);
		// Set the control text
		setEditFieldControlText(address);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode#extractData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	@Override
	public void extractData(IPropertiesContainer data) {
		decodeAddress(getEditFieldControlText(), data);
	}

	/**
	 * Both sides are normalised through encodeAddress and all spaces are stripped. Text and data
	 * that differ only in spacing, or in whether a default transport or port is written out,
	 * therefore count as unchanged; the method returns true only when the normalised strings
	 * differ.
	 */
	public boolean checkDataChanged(IPropertiesContainer data) {
		IPropertiesContainer newData = new PropertiesContainer();
		decodeAddress(getEditFieldControlText(), newData);
		String newValue = encodeAddress(newData).replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String oldValue = encodeAddress(data).replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return  newValue.equals(oldValue) == false;
	}

	/**
	 * Returns the string representation of the peer.
	 *
	 * @param data The peer properties container. Must not be <code>null</code>.
	 */
	protected String encodeAddress(IPropertiesContainer data) {
		String address = ""; //$NON-NLS-1$

		// Extract the proxies
		String proxies = data.getStringProperty("Proxies"); //$NON-NLS-1$
		// Each proxy from the encoded list adds one hop. A " / " separator goes before every hop
		// after the first.
		IPeer[] proxyPeers = PeerDataHelper.decodePeerList(proxies);
		for (IPeer proxy : proxyPeers) {
			if (address.length() > 0) address += " / "; //$NON-NLS-1$
			// Extract the arguments
			String proxyTransport = proxy.getAttributes().get(IPeer.ATTR_TRANSPORT_NAME);
			String proxyIP = proxy.getAttributes().get(IPeer.ATTR_IP_HOST);
			String proxyPort = proxy.getAttributes().get(IPeer.ATTR_IP_PORT);

			// A proxy without a host adds no address text.
			if (proxyIP != null) {
				// If needed, add the transport name
				if (proxyTransport != null && proxyTransport.trim().length() != 0 && !proxyTransport.equalsIgnoreCase(getDefaultTransport(true))) {
					address += proxyTransport.trim() + ":"; //$NON-NLS-1$
				} else if (showDefaultTransport(true)) {
					proxyTransport = getDefaultTransport(true);
					address += proxyTransport.trim() + ":"; //$NON-NLS-1$
				}

				// Add the IP
				address += proxyIP.trim();

				// If needed, add the port
				if (proxyPort != null && proxyPort.trim().length() != 0 && !proxyPort.equalsIgnoreCase(getDefaultPort(true))) {
						address += ":" + proxyPort.trim(); //$NON-NLS-1$
				} else if (showDefaultPort(true)) {
					proxyPort = getDefaultPort(true);
					if (proxyPort != null) {
						address += ":" + proxyPort.trim(); //$NON-NLS-1$
					}
				}
			}
		}

		// Extract the transport name, the IP and the port arguments
		String targetTransport = data.getStringProperty(IPeer.ATTR_TRANSPORT_NAME);
		String targetIP = data.getStringProperty(IPeer.ATTR_IP_HOST);
		String targetPort = data.getStringProperty(IPeer.ATTR_IP_PORT);
		// The target is separated from the proxy hops only when some proxy text was written.
		if (address.length() > 0) address += " / "; //$NON-NLS-1$
		// Without a target host, the result contains only the proxy hops, or is empty when there
		// are none.
		if (targetIP != null) {
			// If needed, add the transport name
			if (targetTransport != null && targetTransport.trim().length() != 0 && !targetTransport.equalsIgnoreCase(getDefaultTransport(false))) {
				address += targetTransport.trim() + ":"; //$NON-NLS-1$
			} else if (showDefaultTransport(false)) {
				targetTransport = getDefaultTransport(false);
				address += targetTransport.trim() + ":"; //$NON-NLS-1$
			}

			// Add the IP
			address += targetIP.trim();

			// If needed, add the port
			if (showDefaultPort(false) && (targetPort == null || targetPort.trim().length() == 0)) {
				targetPort = getDefaultPort(false);
			}
			if (targetPort != null && targetPort.trim().length() != 0 && !targetPort.equalsIgnoreCase(getDefaultPort(false))) {
				// Port "0" is never written, whether it comes from the data or from the default.
				if (!targetPort.trim().equals("0")) { //$NON-NLS-1$
					address += ":" + targetPort.trim(); //$NON-NLS-1$
				}
			} else if (showDefaultPort(false)) {
				targetPort = getDefaultPort(false);
				if (targetPort != null && !targetPort.trim().equals("0")) { //$NON-NLS-1$
					address += ":" + targetPort.trim(); //$NON-NLS-1$
				}
			}
		}

		return address;
	}

	/**
	 * Sets the peer properties from the given string.
	 *
	 * @param address The address string. Must not be <code>null</code>.
	 * @param data The peer properties container. Must not be <code>null</code>.
	 */
	protected void decodeAddress(String address, IPropertiesContainer data) {
		// Proxy hops in the text are parsed only when isProxyAllowed is true.
		TargetAddressHelper.decodeAddress(address, data, isProxyAllowed());
	}
}
