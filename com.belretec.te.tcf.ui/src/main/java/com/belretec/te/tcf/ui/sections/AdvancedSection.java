package com.belretec.te.tcf.ui.sections;

import com.belretec.te.tcf.ui.controls.LaunchDebuggerControl;
import com.belretec.te.tcf.ui.help.IContextHelpIds;
import com.belretec.te.tcf.ui.nls.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.tcf.core.peers.Peer;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.ui.interfaces.data.IPeerNodeDataExchangeNode;
import org.eclipse.tcf.te.tcf.ui.sections.PingTimeoutSection;
import org.eclipse.tcf.te.ui.dialogs.AbstractSectionDialog;
import org.eclipse.tcf.te.ui.forms.parts.AbstractSection;
import org.eclipse.tcf.te.ui.views.editor.controls.ButtonPanelControl;
import org.eclipse.tcf.te.ui.views.editor.pages.AbstractEditorPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Advanced settings edit section.
 */
public  class AdvancedSection extends AbstractSection implements IPeerNodeDataExchangeNode {

	// Reference to the launch debugger control
	private LaunchDebuggerControl launchDbgControl = null;
	// Reference to the advanced button
	private Button advancedButton = null;
	// Reference to the button panel control
	private ButtonPanelControl buttonPanelControl = null;

	// Reference to the peer node associated with this section
	/* default */ IPeerNode peerNode;

	// The properties container to hold the original properties
	/* default */ final IPropertiesContainer originalContainer = new PropertiesContainer();
	// The properties container to hold the working properties
	/* default */ final IPropertiesContainer workingContainer = new PropertiesContainer();

	// Container to hold the advanced auto launch debugger settings
	private IPropertiesContainer advancedSettings = null;
	// If true, the advanced settings dialog is opened read-only.
	protected boolean advancedSettingsReadOnly = false;

	// The transient data
	protected boolean autoLaunchDbg = false;
	protected boolean isAutoLaunchDbgEnabled = true;

	/**
	 * Constructor.
	 *
	 * @param managedForm The managed form this section is embedded into. Must not be <code>null</code>.
	 * @param parent The parent composite.
	 */
	public AdvancedSection(IManagedForm managedForm, Composite parent) {
		super(managedForm, parent, Section.NO_TITLE, false);
		createClient(getSection(), managedForm.getToolkit());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.AbstractFormPart#dispose()
	 */
	@Override
	public void dispose() {
		if (launchDbgControl != null) {
			launchDbgControl.dispose();
			launchDbgControl = null;
		}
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
		// After dispose these adapters return null.
		if (LaunchDebuggerControl.class.equals(adapter)) {
			return launchDbgControl;
		} else if (ButtonPanelControl.class.equals(adapter)) {
			return buttonPanelControl;
		} else {
			return super.getAdapter(adapter);
		}
	}

	/**
	 * Predicate. Returns whether the ping timeout section should be shown or not. The section is shown by default.
	 *
	 * @return <code>true</code> to show the ping timeout section, <code>false</code> otherwise.
	 */
	protected boolean doShowPingTimeout() {
		return true;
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

		if (section.getParent().getLayout() instanceof GridLayout) {
			section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		}

		// Create the client container
		Composite client = createClientContainer(section, 1, toolkit);
		Assert.isNotNull(client);
		section.setClient(client);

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

		// launch debugger control
		launchDbgControl = new LaunchDebuggerControl(AdvancedSection.this);
		launchDbgControl.setFormToolkit(toolkit);
		launchDbgControl.setAdjustBackgroundColor(true);
		launchDbgControl.setupPanel(innerPanel);

		advancedButton = new Button(panel, SWT.PUSH);
		// Spaces around the label widen the button.
		advancedButton.setText("  " + Messages.AdvancedSection_advancedButton_label + "  "); //$NON-NLS-1$ //$NON-NLS-2$
		advancedButton.setLayoutData(new GridData(SWT.END, SWT.END, true, true));
		advancedButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onAdvancedButtonSelected();
			}
		});

		createEmptySpace(client, 1, toolkit);

		// Create the button panel
		buttonPanelControl = new ButtonPanelControl(getManagedForm());
		buttonPanelControl.setupPanel(client);
		// The updating flag is cleared last, so later widget changes reach dataChanged.
		updateEnablement();
		setIsUpdating(false);
	}

	/**
	 * Invoked when the advanced button was selected.
	 */
	protected void onAdvancedButtonSelected() {
		AbstractSectionDialog dialog = new AbstractSectionDialog(getManagedForm().getForm().getShell(),
																	Messages.AdvancedSettingsDialog_dialog_title,
																	Messages.AdvancedSettingsDialog_title,
																	Messages.AdvancedSettingsDialog_message,
																	advancedSettingsReadOnly,
																	IContextHelpIds.ADVANCED_SETTINGS_DIALOG) {
			/* (non-Javadoc)
			 * @see org.eclipse.tcf.te.ui.dialogs.AbstractSectionDialog#createSections()
			 */
			@Override
			protected AbstractSection[] createSections(IManagedForm managedForm, Composite parent) {
				// Subclasses can turn off the ping timeout section by overriding
				// doShowPingTimeout.
				if (doShowPingTimeout()) {
					return new AbstractSection[] {
						new LauncherVerbositySection(managedForm, parent),
						new PingTimeoutSection(managedForm, parent)
					};
				}
				// Only the launcher verbosity section
				return new AbstractSection[] {
						new LauncherVerbositySection(managedForm, parent)
					};
			}
		};
		// Create the settings container if not yet set
		if (advancedSettings == null) {
			advancedSettings = new PropertiesContainer();
		}
		dialog.setupData(advancedSettings);
		if (dialog.open() == Dialog.OK) {
			// The old settings are cleared before extraction so keys the dialog no longer returns
			// do not linger.
			advancedSettings.clearProperties();
			dialog.extractData(advancedSettings);
			dataChanged(null);
		}
	}

	/**
	 * Reloads the data from the editor input node when activated and the page is not dirty,
	 * updates the dirty state otherwise.
	 *
	 * @param active <code>true</code> if the section gets activated.
	 */
	public void setActive(boolean active) {
		// Deactivating the page only recomputes the dirty state; reloading on activation happens
		// only when the page is not dirty.
		if (active) {
			if (getManagedForm().getContainer() instanceof AbstractEditorPage) {
				if (!((AbstractEditorPage)getManagedForm().getContainer()).isDirty()) {
					Object node = ((AbstractEditorPage)getManagedForm().getContainer()).getEditorInputNode();
					if (node instanceof IPeerNode) {
						setupData((IPeerNode)node);
					}
				}
			}
		} else {
			dataChanged(null);
		}
	}

	/**
	 * Loads the section data from the given peer node.
	 *
	 * @param node The peer node or <code>null</code>.
	 */
	public void setupData(IPeerNode node) {
		// A dirty section keeps the user's edits, so selecting or reactivating a node never
		// overwrites unsaved changes.
		if (isDirty()) {
			return;
		}
		boolean updateWidgets;
		// Widgets are reloaded only when the node changes, for example from null to a node or from
		// one node to another.
		if (node == null && peerNode == null) {
			updateWidgets = false;
		} else if (node != null && node.equals(peerNode)) {
			updateWidgets = false;
		} else {
			updateWidgets = true;
		}

		// store the current peer node properties and load the new ones
		IPropertiesContainer previousOriginalContainer = new PropertiesContainer();
		// The old original values are copied before the containers are cleared, so they can be
		// compared after the new values are loaded.
		previousOriginalContainer.setProperties(originalContainer.getProperties());
		peerNode = node;
		originalContainer.clearProperties();
		workingContainer.clearProperties();

		// A null node leaves both containers empty and the widgets as they were.
		if (peerNode == null) {
			return;
		}

		// Peer attributes are read on the TCF dispatch thread, and the caller blocks until both
		// containers are filled.
		Protocol.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				// get autoStartDebugger attribute
				workingContainer.setProperty("autoStartDebugger", node.getPeer().getAttributes().get("autoStartDebugger"));  //$NON-NLS-1$//$NON-NLS-2$
				originalContainer.setProperty("autoStartDebugger", node.getPeer().getAttributes().get("autoStartDebugger"));  //$NON-NLS-1$//$NON-NLS-2$

				// get launcher.log.verbosity attribute
				workingContainer.setProperty("launcher.log.verbosity", node.getPeer().getAttributes().get("launcher.log.verbosity"));  //$NON-NLS-1$//$NON-NLS-2$
				originalContainer.setProperty("launcher.log.verbosity", node.getPeer().getAttributes().get("launcher.log.verbosity"));  //$NON-NLS-1$//$NON-NLS-2$

				// get pingTimeout attribute
				workingContainer.setProperty("pingTimeout", node.getPeer().getAttributes().get("pingTimeout"));  //$NON-NLS-1$//$NON-NLS-2$
				originalContainer.setProperty("pingTimeout", node.getPeer().getAttributes().get("pingTimeout"));  //$NON-NLS-1$//$NON-NLS-2$

			}
		});
		// The snapshot comparison forces a widget refresh when the same node comes back with
		// changed peer attributes, even though the node itself did not change.
		if (!previousOriginalContainer.getProperties().equals(originalContainer.getProperties())) {
			updateWidgets = true;
		}
			if (updateWidgets) {
				// initialize the widgets
				setupData(workingContainer);
			} else {
				// When nothing needs reloading, only the dirty state is recomputed against the
				// freshly loaded originals.
				dataChanged(null);
			}
		}

	/**
	 * Initializes the widgets from the given properties.
	 *
	 * @param data The properties container. Must not be <code>null</code>.
	 */
	public void setupData(IPropertiesContainer data) {
		Assert.isNotNull(data);
		setIsUpdating(true);

		// Get the auto launch debugger setting
		autoLaunchDbg = data.getBooleanProperty("autoStartDebugger"); //$NON-NLS-1$
		if (launchDbgControl != null) {
			launchDbgControl.setLabelControlSelection(autoLaunchDbg);
		}

		// advanced auto launch debugger options
		IPropertiesContainer advData = new PropertiesContainer();
		advData.setProperty("launcher.log.verbosity", data.getProperty("launcher.log.verbosity")); //$NON-NLS-1$ //$NON-NLS-2$
		advData.setProperty("pingTimeout", data.getProperty("pingTimeout")); //$NON-NLS-1$ //$NON-NLS-2$
		// Setting a null value removes the key, so advancedSettings stays null unless the data has
		// a verbosity or a ping timeout.
		advancedSettings = !advData.isEmpty() ? advData : null;

		setIsUpdating(false);
		// Update the dirty state
		dataChanged(null);
		// Update the enablement state
		updateEnablement();
	}

	/**
	 * Writes the section data into the given properties container.
	 *
	 * @param attributes The properties container. Must not be <code>null</code>.
	 */
	public void extractData(IPropertiesContainer attributes) {
		Assert.isNotNull(attributes);
		if (launchDbgControl != null) {
			attributes.setProperty("autoStartDebugger", launchDbgControl.isLabelControlSelected()); //$NON-NLS-1$
		}

		// use value == null to remove the property from the container
		attributes.setProperty("launcher.log.verbosity", null); //$NON-NLS-1$
		attributes.setProperty("pingTimeout", null); //$NON-NLS-1$

		if (advancedSettings != null) {
			for (Iterator<Entry<String,Object>> iterator = advancedSettings.getProperties().entrySet().iterator(); iterator.hasNext();) {
				Entry<String,Object> entry = iterator.next();
				attributes.setProperty(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Writes the section data into the peer of the given peer node.
	 *
	 * @param node The peer node or <code>null</code>.
	 */
	public void extractData(IPeerNode node) {
		if (node == null) {
			return;
		}
		final List<String> removed = new ArrayList<String>();
		Set<String> currentKeySet = workingContainer.getProperties().keySet();
		// merge data into the container
		extractData(workingContainer);
		// if nothing has changed, do not create new peer
		if (originalContainer.equals(workingContainer)) return;
		Set<String> newKeySet = workingContainer.getProperties().keySet();
		// find property keys that were removed
		for (String key : currentKeySet) {
			if (newKeySet.contains(key) == false) {
				removed.add(key);
			}
		}
		Protocol.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				IPeer oldPeer = node.getPeer();
				// The new attribute map starts from a copy of the old peer's attributes, so keys
				// this section does not manage are carried over.
				Map<String, String> attributes = new HashMap<String, String>(oldPeer.getAttributes());
				for (String key : removed) {
					attributes.remove(key);
				}
				for (String key : workingContainer.getProperties().keySet()) {
					String value = workingContainer.getStringProperty(key);
					// A null string value removes the key from the peer attributes instead of
					// storing it.
					if (value != null) {
						attributes.put(key, value);
					} else {
						attributes.remove(key);
					}
				}
				// The peer is replaced, not edited; the node gets a new Peer built from the merged
				// attributes.
				IPeer newPeer = new Peer(attributes);
				// update peer node
				boolean changed = node.setChangeEventsEnabled(false);
				node.setProperty("PeerInstance", newPeer); //$NON-NLS-1$
				if (changed) node.setChangeEventsEnabled(true);
			}
		});
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.forms.parts.AbstractSection#commit(boolean)
	 */
	@Override
	public void commit(boolean onSave) {
		// The dirty flag is read before the base commit, which clears it; saving without this
		// would skip the peer update.
		boolean needsSaving = isDirty();
		super.commit(onSave);
		if (onSave) {
			if (needsSaving) {
				// A form input that is not a peer node fails the cast; a null input makes
				// extractData return early.
				extractData((IPeerNode)getManagedForm().getInput());
			}
		}
	}

	/**
	 * Recalculates the dirty state of the section.
	 *
	 * @param e The event or <code>null</code>.
	 */
	public void dataChanged(TypedEvent e) {
		// Changes made while setupData fills the widgets must not mark the section dirty.
		if (isUpdating()) {
			return;
		}

		boolean isDirty = false;

		if (launchDbgControl != null) {
			isDirty |= !originalContainer.isProperty("autoStartDebugger", launchDbgControl.isLabelControlSelected()); //$NON-NLS-1$
		}

		// advanced settings
		if (advancedSettings != null) {
			// launcher.log.verbosity
			String value = advancedSettings.containsKey("launcher.log.verbosity") ? advancedSettings.getStringProperty("launcher.log.verbosity") : null; //$NON-NLS-1$ //$NON-NLS-2$
			// A null, empty or "0" verbosity counts as off. The section is dirty only if the
			// original was on, so original "0" with no new value is clean.
			if (value != null && !"".equals(value) && !"0".equals(value)) { //$NON-NLS-1$ //$NON-NLS-2$
				isDirty |= !originalContainer.isProperty("launcher.log.verbosity", value); //$NON-NLS-1$
			} else {
				// not set or off
				String oldValue = originalContainer.getStringProperty("launcher.log.verbosity"); //$NON-NLS-1$
				isDirty |= oldValue != null && !"".equals(oldValue.trim()) && !"0".equals(oldValue.trim()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// pingTimeout
			value = advancedSettings.containsKey("pingTimeout") ? advancedSettings.getStringProperty("pingTimeout") : null; //$NON-NLS-1$ //$NON-NLS-2$
			// A ping timeout of "10" counts the same as unset. Original unset with new "10" is
			// clean, but original "30" with new "10" is dirty.
			if (value != null && !"".equals(value) && !"10".equals(value)) { //$NON-NLS-1$ //$NON-NLS-2$
				isDirty |= !originalContainer.isProperty("pingTimeout", value); //$NON-NLS-1$
			} else {
				// not set or default
				String oldValue = originalContainer.getStringProperty("pingTimeout"); //$NON-NLS-1$
				isDirty |= oldValue != null && !"".equals(oldValue.trim()) && !"10".equals(oldValue.trim()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		markDirty(isDirty);
		updateEnablement();
	}

	/**
	 * Loads the data of a selected peer node.
	 *
	 * @param part The form part.
	 * @param selection The selection.
	 */
	public void selectionChanged(IFormPart part, ISelection selection) {
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			Object node = ((IStructuredSelection)selection).getFirstElement();
			if (node instanceof IPeerNode) {
				setupData((IPeerNode)node);
			}
		}
	}

	/**
	 * Sets if the debugger should be launched.
	 *
	 * @param flag The flag.
	 * @return <code>True</code> if the new settings have been applied. <code>False</code> otherwise.
	 */
	public final boolean setIsAutoStartDebugger(boolean flag) {
		// An unchanged flag returns false and leaves the checkbox alone. Neither case recomputes
		// the dirty state.
		if (autoLaunchDbg != flag) {
			autoLaunchDbg = flag;
			if (launchDbgControl != null) {
				((Button)launchDbgControl.getLabelControl()).setSelection(flag);
			}
			return true;
		}
		return false;
	}

	/**
	 * Controls if the "Launch Debugger On...?" flag should be editable.
	 *
	 * @param flag The flag.
	 * @return <code>True</code> if the new settings have been applied. <code>False</code> otherwise.
	 */
	public final boolean setIsAutoStartDebuggerEnabled(boolean flag) {
		if (isAutoLaunchDbgEnabled != flag) {
			isAutoLaunchDbgEnabled = flag;
			// Enablement also depends on the connection state, so the control may stay disabled
			// after this returns true.
			updateEnablement();
			return true;
		}
		return false;
	}

	/**
	 * Update the enablement of the controls depending on the peer node
	 * connection state.
	 */
	public void updateEnablement() {
		// Determine the state of the connection
		final int state = peerNode != null ? peerNode.getConnectState() : 1;

		advancedSettingsReadOnly  = state != 1;
		if (launchDbgControl != null) {
			launchDbgControl.setEnabled(state == 1 && isAutoLaunchDbgEnabled);
		}
	}
}
