package com.belretec.te.tcf.ui.sections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.tcf.core.peers.Peer;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.ui.interfaces.data.IPeerNodeDataExchangeNode;
import org.eclipse.tcf.te.ui.controls.BaseControl;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;
import org.eclipse.tcf.te.ui.views.editor.pages.AbstractEditorPage;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Basic TCF section implementation.
 *
 * @see org.eclipse.ui.forms.IManagedForm
 */
public abstract class AbstractSection extends org.eclipse.tcf.te.ui.forms.parts.AbstractSection implements IPeerNodeDataExchangeNode {
	// Reference to the current peer node
	protected IPeerNode context;

	// The cached original data container as-is fetched from the peer node
	protected final IPropertiesContainer odc = new PropertiesContainer();
	// The cached working data container the section widgets can be synched to and from
	protected final IPropertiesContainer wc = new PropertiesContainer();


	/**
	 * Constructor, using default styled section.
	 *
	 * @param form The managed form the new section is bound to. Must not be <code>null</code>.
	 * @param parent The parent composite. Must not be <code>null</code>.
	 */
	public AbstractSection(IManagedForm form, Composite parent) {
		super(form, parent, SWT.NONE);
		// createClient runs inside the constructor, before any subclass field initializers have
		// run. Widget creation must not rely on subclass fields.
		createClient(getSection(), form.getToolkit());
	}

	/**
	 * Constructor, using default styled section.
	 *
	 * @param form The managed form the new section is bound to. Must not be <code>null</code>.
	 * @param parent The parent composite. Must not be <code>null</code>.
	 * @param peerData Carrier container of the peer data the section should be set up for. Must not be <code>null</code>.
	 */
	public AbstractSection(IManagedForm form, Composite parent, IPropertiesContainer peerData) {
		super(form, parent, SWT.NONE);
		// odc is filled before createClient so client creation can see the initial peer data. wc
		// stays empty until setupData.
		odc.setProperties(peerData.getProperties());
		createClient(getSection(), form.getToolkit());
	}

	/**
	 * Constructor, using a custom section styles.
	 *
	 * @param form The managed form the new section is bound to. Must not be<code>null</code>.
	 * @param parent The parent composite. Must not be <code>null</code>.
	 * @param style The style bits.
	 * @param titleBar If <code>true</code> a title bar will be displayed.
	 */
	public AbstractSection(IManagedForm form, Composite parent, int style, boolean titleBar){
		super(form, parent, style, titleBar);
		createClient(getSection(), form.getToolkit());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.ui.interfaces.data.IPeerNodeDataExchangeNode#getContext()
	 */
	@Override
	public Object getContext() {
		return context;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.ui.interfaces.data.IPeerNodeDataExchangeNode#getValidatingContainer()
	 */
	@Override
	public IValidatingContainer getValidatingContainer() {
		Object container = getManagedForm().getContainer();
		// Returns null when the form is not hosted in a validating container.
		return container instanceof IValidatingContainer ? (IValidatingContainer)container : null;
	}

	/**
	 * On activation, sets up the section data from the editor input node
	 * if the editor page is not dirty. On deactivation, re-checks the data.
	 *
	 * @param active <code>True</code> if the section gets activated, <code>false</code> otherwise.
	 */
	public void setActive(boolean active) {
		if (active) {
			if (getManagedForm().getContainer() instanceof AbstractEditorPage) {
				if (!((AbstractEditorPage)getManagedForm().getContainer()).isDirty()) {
					Object node = ((AbstractEditorPage)getManagedForm().getContainer()).getEditorInputNode();
					// Data is reloaded only when the page is not dirty, so unsaved edits are not
					// overwritten.
					if (node instanceof IPeerNode) setupData((IPeerNode)node);
				}
			}
		} else {
			// On deactivation the data is re-checked, which updates the dirty flag and enablement.
			dataChanged(null);
		}
	}

	/**
	 * Setup up the section data from the given peer node.
	 *
	 * @param node The peer data node or <code>null</code>.
	 *
	 */
	public final void setupData(final IPeerNode node) {
		// If the section is dirty, the data cannot be refreshed
		if (isDirty()) return;

		// Check if the context is still the same
		boolean updateWidgets = true;
		// The same context (both null, or equal) leaves the widgets alone unless the attributes
		// read below differ from before.
		if (node == null && context == null || (node != null && node.equals(context))) {
			updateWidgets = false;
		}

		// Snapshot of the old data, taken before odc is cleared, used to detect attribute changes
		// for an unchanged context.
		IPropertiesContainer previousOdc = new PropertiesContainer();
		previousOdc.setProperties(odc.getProperties());

		// Set the new current context
		context = node;
		// Clear the previous model data
		odc.clearProperties();
		// Both containers are cleared even when the new node is null, so a null node empties the
		// section.
		wc.clearProperties();

		// If the peer node is null, all data is cleared
		if (node == null) return;

		// Run everything else within the Protocol thread to get the
		// channel state always consistent.
		Protocol.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				// invokeAndWait blocks until the TCF dispatch thread has run this, so odc and wc
				// are complete before the comparison that follows.
				Map<String, String> attributes = node.getPeer().getAttributes();
				for (Map.Entry<String, String> entry : attributes.entrySet()) {
					odc.setProperty(entry.getKey(), entry.getValue());
				}
				// wc starts as a copy of odc. An unedited section therefore compares equal.
				wc.setProperties(odc.getProperties());
			}
		});

		// Check if the data containers differ
		if (!previousOdc.getProperties().equals(odc.getProperties())) updateWidgets = true;

		// If the context or the data containers differ,
		// update the widgets with the new data
		if (updateWidgets)
			setupData(wc);
		else
			dataChanged(null);
	}

	/**
	 * Setup up the section data from the given working data container.
	 * <p>
	 * The section data is set up from the given working data container. No modification
	 * to the given container are allowed. If some section data contributors do modify the
	 * container, the results are not predefined and may not reflect what the user would
	 * expect.
	 * <p>
	 * <em>Important:</em>The update flags are set and unset.
	 *
	 * @param data The working data container. Must not be <code>null</code>.
	 *
	 * @see #setIsUpdating(boolean)
	 */
	public final void setupData(final IPropertiesContainer data) {
		Assert.isNotNull(data);

		// While the updating flag is set, dataChanged and isValid return early. Control changes
		// made during doSetupData then do not mark the section dirty.
		setIsUpdating(true);
		doSetupData(data);
		setIsUpdating(false);

		// Fire a notification that the data has been checked.
		dataChanged(null);
	}

	/**
	 * Do the section data setup from the given working data container.
	 * <p>
	 * The section data is set up from the given working data container. No modification
	 * to the given container are allowed. If some section data contributors do modify the
	 * container, the results are not predefined and may not reflect what the user would
	 * expect.
	 * <p>
	 * <em>Important:</em> The update flags are set and unset. All section control default
	 *        value changes are ignored.
	 *
	 * @param data The working data container. Must not be <code>null</code>.
	 *
	 * @see #setIsUpdating(boolean)
	 */
	protected abstract void doSetupData(IPropertiesContainer data);

	/**
	 * Extract the current data from the section controls into
	 * the given data container.
	 * <p>
	 * No modification to the given data container are allowed. If some data extractors
	 * do modify the container, the results are not predefined and may not reflect what
	 * the user would expect.
	 *
	 * @param data The data container. Must not be <code>null</code>.
	 */
	protected abstract void doExtractData(IPropertiesContainer data);

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.ui.interfaces.data.IPeerNodeDataExchangeNode#extractData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	@Override
	public final void extractData(final IPropertiesContainer data) {
		Assert.isNotNull(data);

		doExtractData(data);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.ui.interfaces.data.IPeerNodeDataExchangeNode#extractData(org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode)
	 */
	@Override
	public final void extractData(final IPeerNode node) {
		// Without a context there is nothing to write back.
		if (node == null) return;

		// Get the list of the added/removed keys
		final List<String> removed = new ArrayList<String>();

		// Get the modified data from the section
		final Set<String> currentKeySet = wc.getProperties().keySet();
		extractData(wc);

		// Nothing modified, no need for further processing
		if (odc.equals(wc)) return;

		// Get the modified key set.
	    final Set<String> newKeySet = wc.getProperties().keySet();

	    // Keys present before extraction but missing afterwards are removed from the peer
	    // attributes below.
	    for (String key : currentKeySet) {
	    	if (!newKeySet.contains(key)) removed.add(key);
	    }

		// Run everything else within the Protocol thread to get the
		// channel state always consistent.
		Protocol.invokeAndWait(new Runnable() {
			@Override
            public void run() {
				// The old peer is not changed. Its attributes are copied and a new Peer is built
				// from the copy.
				IPeer oldPeer = node.getPeer();

				// A new peer instance is created with a cloned and
				// updated set of the properties of the old peer instance.

				// Update the base attributes from the old peer instance
				Map<String,String> attributes = new HashMap<String,String>(oldPeer.getAttributes());
				// Remove all removed root attributes
				for (String key : removed)
					attributes.remove(key);

				for (String key : wc.getProperties().keySet()) {
					String value = wc.getStringProperty(key);
					// A null value in wc removes the attribute. For example, "Name" extracted as
					// null drops "Name" from the new peer.
					if (value != null)
						attributes.put(key, value);
					else
						attributes.remove(key);
				}

				// The node keeps its old peer until the "PeerInstance" property is replaced below.
				IPeer newPeer = new Peer(attributes);

				// Temporary turn off notification
				boolean changed = node.setChangeEventsEnabled(false);

				// Synchronize the cached data container
				odc.clearProperties();
				// odc is rebuilt from the new peer and wc reset to it. The next extract or
				// setupData then compares against the saved state.
				for (Map.Entry<String,String> entry : newPeer.getAttributes().entrySet()) {
					odc.setProperty(entry.getKey(), entry.getValue());
				}
				wc.setProperties(odc.getProperties());

				// Set the peer data
				node.setProperty("PeerInstance", newPeer);

				// Reset notification flag
				if (changed) {
					// Events are re-enabled only when the call above reported a change, so a node
					// that already had them off stays off.
					node.setChangeEventsEnabled(true);
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.AbstractFormPart#isValid()
	 */
	@Override
	public final boolean isValid() {
		// While widgets are being filled, validation is skipped and the section counts as valid.
		if (isUpdating()) return true;
		// The result of the super call is not used. Only checkIsValid decides.
		super.isValid();
		return checkIsValid();
	}

	/**
	 * Checks the section if all user inputs are valid and consistent.
	 * <p>
	 * The method is called from {@link #isValid()} if the section is
	 * not currently updating its content.
	 *
	 * @return <code>true</code> if all visible user inputs are valid and
	 *         consistent, <code>false</code> otherwise.
	 */
	protected abstract boolean checkIsValid();

	/**
	 * Check if BaseControl <code>control</code> is still valid.
	 * <p>
	 * Note: This method also takes the required flag into account.
	 * Use this method instead of doing base control validation
	 * checks directly!
	 * <p>
	 * Note: This method must also be called if <code>control</code>
	 * is currently hidden or disabled!
	 *
	 * @param control The BaseControl class instance or <code>null</code>.
	 *
	 * @return <code>true</code> if <code>control</code> is valid,<code>false</code> otherwise.
	 */
	protected final boolean checkIsValid(BaseControl control) {
		// Internal valid flag initialized with true.
		boolean valid = true;

		// null is a common case and considered to be always valid
		if (control != null) {
			// And the validation result.
			valid &= control.isValid();
			// Report the message type if the current message type has a less relevance
			if (control.getMessageType() > getMessageType()) {
				// Only a more severe message type replaces the current message. With equal types,
				// the first reported message is kept.
				setMessage(control.getMessage(), control.getMessageType());
			}
		}

		// A null control is always valid and sets no message.
		return valid;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.AbstractFormPart#commit(boolean)
	 */
	@Override
	public void commit(boolean onSave) {
		// Call the super implementation. Mainly intended to ensure
		// that the part is clean after successful save of the form
		// page.
		super.commit(onSave);

		// If a commit happen prior to a save, extract the data from
		// the section and save it.
		if (onSave) extractData(context);
	}

	/**
	 * Checks the data of the section after some data has changed.
	 *
	 * @param e The event that changed the data or <code>null</code> for
	 *          undefined/generic.
	 *
	 * @return <code>true</code> if the data has been modified, <code>false</code> otherwise.
	 */
	protected abstract boolean checkDataChanged(TypedEvent e);

	/**
	 * Checks the data of the section after some data has changed.
	 *
	 * @param e The event describing the data that changed or <code>null</code> for undefined/generic.
	 */
	public final void dataChanged(TypedEvent e) {
		// Changes caused by setupData itself neither mark the section dirty nor update enablement.
		if (isUpdating()) return;

		// Update the changed flag
		boolean dirty = checkDataChanged(e);
		// The dirty flag is recomputed on every call, so it can also be cleared again.
		markDirty(dirty);

		// Update the enablement state
		updateEnablement();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.IFormPart#setEnabled(boolean)
	 */
	@Override
	public final void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Control enablement follows the section's new enabled state at once.
		updateEnablement();
	}

	/**
	 * Update the controls enablement depending on the enablement of the parent
	 * and the underlying data container.
	 */
	public void updateEnablement() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.AbstractFormPart#refresh()
	 */
	@Override
	public void refresh() {
		super.refresh();

		// This code forces the refresh of the page content
		IPeerNode node = context;
		// Clearing the context makes setupData treat the node as new, so the widgets are refilled
		// even for the same node.
		context = null;
		setupData(node);
		// A dirty section is not set up again: it keeps its context, so later edits are saved.
		context = node;
		// Validation runs again after the reload so messages match the new data.
		isValid();
	}
}
