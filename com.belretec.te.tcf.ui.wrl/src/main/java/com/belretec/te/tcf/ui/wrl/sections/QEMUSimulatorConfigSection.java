package com.belretec.te.tcf.ui.wrl.sections;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.te.tcf.core.wrl.WRLinuxUtils;
import com.belretec.te.tcf.core.wrl.simulator.ConfigurationElement;
import com.belretec.te.tcf.core.wrl.simulator.QEMULauncher;
import com.belretec.te.tcf.ui.wrl.controls.simulator.ConfigurationOptionsControl;
import com.belretec.te.tcf.ui.wrl.nls.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.persistence.utils.DataHelper;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.ui.controls.BaseEditBrowseTextControl;
import org.eclipse.tcf.te.ui.controls.validator.NumberValidator;
import org.eclipse.tcf.te.ui.controls.validator.NumberVerifyListener;
import org.eclipse.tcf.te.ui.forms.parts.AbstractSection;
import org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;
import org.eclipse.tcf.te.ui.swt.SWTControlUtil;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * WRLinux QEMU Launcher Configuration Section implementation.
 */
public class QEMUSimulatorConfigSection extends AbstractSection implements IDataExchangeNode {

	// The control containing the list of already installed WRLinux platform installations
	BaseEditBrowseTextControl platform;
	// The control containing the (Qemu) instance number
	BaseEditBrowseTextControl instanceNr;
	// Flag if the qemu to start should be reused if already started
	Button useRunning;
	// Controls the configuration options for the qemu instance to start
	ConfigurationOptionsControl config;

	// Property container holding the originally set up simulator data
	final IPropertiesContainer odc = new PropertiesContainer();

	// Opaque section context forwarded to the launcher
	final Object context;

	// Map of version/label of already installed WRLinux platform installations
	Map<String, String> platformLabelToVersion = new HashMap<String, String>();
	/**
	 * Keys are trimmed versions; if two platforms share a version, the one put last wins. The same
	 * applies to labels in the map above.
	 */
	Map<String, IWRPlatform> versionToPlatform = new HashMap<String, IWRPlatform>();
	// The currently selected platform
	IWRPlatform selectedPlatform = null;
	// The default platform installation, or <code>null</code>
	final IWRPlatform defaultPlatform;
	/**
	 * Formatted label of the default platform as shown in the combo, or null when there is no
	 * default platform.
	 */
	final String defaultPlatformLabel;

	// Instance number of the currently selected tree node
	String currentInstanceNr = null;
	// Platform Project Root of the currently selected tree node
	String currentPlatformProjectRoot = null;


	/**
	 * Constructor.
	 *
	 * @param form The forms parent container.
	 * @param parent The parent widget.
	 * @param context The opaque section context.
	 */
	public QEMUSimulatorConfigSection(IManagedForm form, Composite parent, Object context) {
		// The platform maps and the default label are filled before createClient, because the
		// controls built there read them.
		super(form, parent, SWT.NONE);

		// Get the list of installed WRLinux platforms
		List<IWRPlatform> platforms = new ArrayList<IWRPlatform>();
		IWRPlatform candidates[] = WRInstallRegistryFactory.getInstance().getPlatforms("wrlinux");
		for (IWRPlatform candidate : candidates) {
			// Duplicates are removed by equals before the maps are filled.
			if (!platforms.contains(candidate))
				platforms.add(candidate);
		}
		for (IWRPlatform platform : platforms) {
			platformLabelToVersion.put(platform.getLabel().trim(), platform.getVersion().trim());
			versionToPlatform.put(platform.getVersion().trim(), platform);
		}

		// Get the default platform, if existing
		defaultPlatform = WRInstallRegistryFactory.getInstance().getDefaultPlatform("wrlinux");
		// The default platform appears as its own formatted entry, separate from its plain label.
		defaultPlatformLabel = defaultPlatform != null ? NLS.bind(Messages.SimulatorConfigSection_defaultPlatform, defaultPlatform.getLabel()) : null;

		// Initialize the section's UI and data
		createClient(getSection(), form.getToolkit());
		// Store the opaque context
		this.context = context;
	}

	/**
	 * Get the platform version for the given label.
	 *
	 * @param label The label, not <code>null</code>.
	 * @return The platform version or <code>null</code>.
	 */
	protected String getPlatformVersion(String label) {
		Assert.isNotNull(label);
		return platformLabelToVersion.get(label.trim());
	}

	/**
	 * Get the platform label for the given version.
	 *
	 * @param version The version, not <code>null</code>.
	 * @return The platform label or <code>null</code>.
	 */
	protected String getPlatformLabel(String version) {
		Assert.isNotNull(version);
		IWRPlatform platform = versionToPlatform.get(version.trim());
		return platform != null ? platform.getLabel() : null;
	}

	/**
	 * Finds the WRLinux platform installation the version of which
	 * is currently selected.
	 *
	 * @return The selected platform or <code>null</code>.
	 */
	protected IWRPlatform getSelectedPlatform() {
		// Find the platform which is currently selected
		IWRPlatform selected = null;
		// The default entry is a formatted label that is not a key of platformLabelToVersion, so
		// it must be matched first; any other unknown label yields null.
		if (defaultPlatformLabel != null && defaultPlatformLabel.equals(platform.getEditFieldControlText())) {
			selected = defaultPlatform;
		} else {
			selected = versionToPlatform.get(getPlatformVersion(platform.getEditFieldControlText()));
		}
		return selected;
	}

	@Override
	public void dispose() {
		super.dispose();

		if (platform != null) {
			platform.dispose();
			platform = null;
		}

		if (instanceNr != null) {
			instanceNr.dispose();
			instanceNr = null;
		}

		if (useRunning != null) {
			useRunning.dispose();
			useRunning = null;
		}

		if (config != null) {
			config.dispose();
			config = null;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.forms.parts.AbstractSection#getValidatingContainer()
	 */
	@Override
	public IValidatingContainer getValidatingContainer() {
		return super.getValidatingContainer();
	}

	/**
	 * Creates the section client controls.
	 *
	 * @param section The parent section. Must not be <code>null</code>.
	 * @param toolkit The UI toolkit to use. Must not be <code>null</code>.
	 */
	protected void createClient(Section section, FormToolkit toolkit) {
		Assert.isNotNull(section);
		Assert.isNotNull(toolkit);

		// Set the section text
		section.setText(Messages.SimulatorConfigSection_title);

		// Adjust the layout
		if (section.getParent().getLayout() instanceof GridLayout) {
			section.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}

		// Create the client container and set it to the section
		Composite client = createClientContainer(section, 3, toolkit);
		Assert.isNotNull(client);
		section.setClient(client);

		// Create edit control for the platform selection
		platform = new BaseEditBrowseTextControl(null) {
			@Override
			public void modifyText(ModifyEvent e) {
				super.modifyText(e);

				// The platform is refreshed before dataChanged so later configuration lookups and
				// extractData use the platform now shown.
				selectedPlatform = getSelectedPlatform();

				dataChanged(e);
			}
			public IValidatingContainer getValidatingContainer() {
				return QEMUSimulatorConfigSection.this.getValidatingContainer();
			}
			@Override
			public boolean isValid() {
				boolean valid = super.isValid();

				if (valid) {
					if (getEditFieldControl() != null && !getEditFieldControl().isDisposed() && SWTControlUtil.isEnabled(getEditFieldControl())) {
						try {
							// The default platform label is always valid
							if (defaultPlatformLabel != null && defaultPlatformLabel.equals(getEditFieldControlTextForValidation())) {
								return true;
							}
							valid = getPlatformVersion(getEditFieldControlTextForValidation()) != null;
							if (!valid) setMessage(Messages.SimulatorConfigSection_error_missingPlatform, IMessageProvider.ERROR);
						} catch (Exception x) {}
					}

					if (getControlDecoration() != null) {
						// The decoration shows while the control is enabled and it is either
						// invalid or carries a message other than NONE; otherwise it is cleared.
						if (isEnabled() && (!valid || (getMessage() != null && getMessageType() != IMessageProvider.NONE))) {
							updateControlDecoration(getMessage(), getMessageType());
						} else {
							updateControlDecoration(null, IMessageProvider.NONE);
						}
					}
				}

				return valid;
			}
		};
		platform.setFormToolkit(toolkit);
		platform.setEditFieldLabel(Messages.SimulatorConfigSection_platform_label);
		platform.setHasHistory(true);
		platform.setReadOnly(true);
		platform.setIsGroup(false);
		platform.setHideBrowseButton(true);
		platform.setParentControlIsInnerPanel(true);
		platform.setupPanel(client);

		// Create edit control for the instance number
		instanceNr = new BaseEditBrowseTextControl(null) {
			protected Button doCreateButtonControl(Composite parent) {
				Assert.isNotNull(parent);
				// Create the "use running" check button
				FormToolkit toolkit = getFormToolkit();
				// The browse button slot is reused as the "use running" check box, which is why
				// the browse button is not hidden below.
				useRunning = toolkit != null ? toolkit.createButton(parent, null, SWT.CHECK) : new Button(parent, SWT.CHECK);
				useRunning.setText(getButtonLabel());
				return useRunning;
			}
			@Override
			protected void configureButtonControl(Button button) {
				super.configureButtonControl(button);
				if (button.getLayoutData() instanceof GridData) {
					GridData layoutData = (GridData)button.getLayoutData();
					// Resetting the width hint sizes the check box to its label rather than to a
					// fixed button width.
					layoutData.widthHint = SWT.DEFAULT;
				}
			}
			protected void onButtonControlSelected() {
				dataChanged(null);
			}
			@Override
			public void modifyText(ModifyEvent e) {
				super.modifyText(e);

				// currentInstanceNr holds the trimmed text, so the configuration element is
				// reloaded only when the typed number differs from the one last loaded.
				if (!instanceNr.getEditFieldControlText().equals(currentInstanceNr)) {
					onInstanceNumberChanged(instanceNr.getEditFieldControlText());
				}

				dataChanged(e);
			}
			public IValidatingContainer getValidatingContainer() {
				return QEMUSimulatorConfigSection.this.getValidatingContainer();
			}
			@Override
			public boolean isValid() {
				boolean valid = super.isValid();

				if (valid) {
					if (getEditFieldControl() != null && !getEditFieldControl().isDisposed() && SWTControlUtil.isEnabled(getEditFieldControl()) && !isReadOnly()) {
						if (isLabelControlSelected()) {
							try {
								// Text such as " 3 " is accepted, while non-numeric text or a
								// value above Integer.MAX_VALUE is reported as an error.
								Integer.parseInt(getEditFieldControlTextForValidation().trim());
							} catch (Exception x) {
								valid = false;
								setMessage(Messages.SimulatorConfigSection_error_missingInstanceNr, IMessageProvider.ERROR);
							}
						}
					}

					if (getControlDecoration() != null) {
						if (isEnabled() && (!valid || (getMessage() != null && getMessageType() != IMessageProvider.NONE))) {
							updateControlDecoration(getMessage(), getMessageType());
						} else {
							updateControlDecoration(null, IMessageProvider.NONE);
						}
					}
				}

				return valid;
			}
		};
		instanceNr.setFormToolkit(toolkit);
		instanceNr.setEditFieldLabel(Messages.SimulatorConfigSection_instanceNr_label);
		instanceNr.setButtonLabel(Messages.SimulatorConfigSection_useRunning_label);
		instanceNr.setHasHistory(true);
		instanceNr.setIsGroup(false);
		instanceNr.setHideBrowseButton(false);
		instanceNr.setParentControlIsInnerPanel(true);
		instanceNr.setupPanel(client);
		instanceNr.setEditFieldValidator(new NumberValidator(0, Integer.MAX_VALUE));
		if (instanceNr.getEditFieldControl() instanceof Combo) {
			((Combo)instanceNr.getEditFieldControl()).addVerifyListener(new NumberVerifyListener(0, Integer.MAX_VALUE));
		}

		Composite configComp = new Composite(client, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0; gl.marginWidth = 0;
		configComp.setLayout(gl);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Spans all three columns of the client container so the options sit below the platform
		// and instance rows.
		gd.horizontalSpan = 3;
		configComp.setLayoutData(gd);

		// Create the control for the configuration element.
		config = new ConfigurationOptionsControl(null) {
			public IValidatingContainer getValidatingContainer() {
				return QEMUSimulatorConfigSection.this.getValidatingContainer();
			}
		};
		config.setupPanel(configComp);

		// Reset the updating flag
		setIsUpdating(false);
	}

	/**
	 * Invoked when the instance number changes.
	 *
	 * @param instNr The new instance number or <code>null</code> if the
	 *               new instance number could not obtained.
	 */
	protected void onInstanceNumberChanged(String instNr) {
		// Ignore updates
		if (isUpdating() || config == null) return;

		// Convert the instance number
		currentInstanceNr = instNr != null && instNr.trim().length() > 0 ?
				instNr.trim() : null;

		// If both the platform project root and the instance number are not null,
		// we try to obtain the qemu launch configuration element for the
		// instance number.
		if (currentPlatformProjectRoot != null && currentInstanceNr != null) {
			try {
				ConfigurationElement configElement = WRLinuxUtils.getQEMUConfiguration(
						Integer.parseInt(currentInstanceNr), currentPlatformProjectRoot, context, selectedPlatform);
				config.setConfigElement(configElement);
			} catch (Exception ex) {
				// Clearing the number lets the next edit of the same text retry the load instead
				// of being treated as unchanged.
				currentInstanceNr = null;
				config.setConfigElement(null);
			}
		}
		else config.setConfigElement(null);
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);

		if (platform != null) platform.getEditFieldControl().setEnabled(!isReadOnly());
		if (instanceNr != null) instanceNr.getEditFieldControl().setEnabled(!isReadOnly());
		if (useRunning != null) useRunning.setEnabled(!isReadOnly());
		// Configuration options can be edited only when the section is writable and no running
		// instance is reused.
		if (config != null) config.setEnabled(!isReadOnly() && !SWTControlUtil.getSelection(useRunning));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode#setupData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	public void setupData(IPropertiesContainer peerData) {
		Assert.isNotNull(peerData);

		// Extract the simulator configuration data
		IPropertiesContainer data = DataHelper.decodePropertiesContainer(peerData.getStringProperty("SimulatorProperties")); //$NON-NLS-1$

		odc.clearProperties();
		odc.setProperties(data.getProperties());

		// Get the platform project root, so we can read the qemu launch configuration
		currentPlatformProjectRoot = peerData.getStringProperty("PlatformPrjRoot");

		// While the updating flag is set, the controls' modify callbacks return early and do not
		// touch the dirty state or the configuration element.
		setIsUpdating(true);

		// Set the data values to the input fields
		if (platform != null) {
			String version = data.getStringProperty("platform"); //$NON-NLS-1$
			if (version != null) {
				String label = getPlatformLabel(version);
				if (label == null) {
					String missing = NLS.bind(Messages.SimulatorConfigSection_missingPlatform, version);
					// A stored version with no installed platform gets a placeholder entry, added
					// only once, so the read-only combo can still show it; the platform validator
					// rejects it.
					if (((Combo)platform.getEditFieldControl()).indexOf(missing) < 0) ((Combo)platform.getEditFieldControl()).add(missing);
					label = missing;
				}
				platform.setEditFieldControlText(label);
			} else if (defaultPlatformLabel != null) {
				platform.setEditFieldControlText(defaultPlatformLabel);
			}
		}
		if (instanceNr != null) {
			Object value = data.getProperty("instanceNr"); //$NON-NLS-1$
			// A decoded instance number may arrive as a Double, so it is cut to its integer part;
			// for example 3.0 becomes "3".
			String instance = value instanceof Double ? Integer.toString(((Double)value).intValue()) : (value != null ? value.toString() : null);
			if (instance != null) {
				instanceNr.setEditFieldControlText(instance);
				instanceNr.addToEditFieldControlHistory(instance, 0);
			}
		}
		if (useRunning != null) {
			useRunning.setSelection(data.getBooleanProperty("useRunning")); //$NON-NLS-1$
		}

		// The configuration element is loaded here explicitly because onInstanceNumberChanged was
		// suppressed while the fields were filled.
		setIsUpdating(false);

		// Update the configuration controls based on the current
		// instance number and platform project root.
		onInstanceNumberChanged(instanceNr.getEditFieldControlText());

		// Update the dirty state
		dataChanged(null);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode#extractData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	public void extractData(IPropertiesContainer peerData) {
		Assert.isNotNull(peerData);

		// Extract the simulator configuration data
		IPropertiesContainer data = DataHelper.decodePropertiesContainer(peerData.getStringProperty("SimulatorProperties")); //$NON-NLS-1$

		if (platform != null) {
			String version = getPlatformVersion(platform.getEditFieldControlText());
			// Choosing the default entry stores a null platform rather than the default's version,
			// so the saved data names no particular platform.
			if (defaultPlatformLabel != null && defaultPlatformLabel.equals(platform.getEditFieldControlText())) {
				data.setProperty("platform", null); //$NON-NLS-1$
			} else {
				data.setProperty("platform", version); //$NON-NLS-1$
			}
		}

		if (instanceNr != null) data.setProperty("instanceNr", instanceNr.getEditFieldControlText()); //$NON-NLS-1$
		if (useRunning != null) data.setProperty("useRunning", useRunning.getSelection()); //$NON-NLS-1$

		if (config != null) {
			QEMULauncher launcher = new QEMULauncher();
			// Get the platform project root from the peerData (overriding any
			// value possibly set in data beforehand).
			data.setProperty("PlatformPrjRoot", peerData.getProperty("PlatformPrjRoot")); //$NON-NLS-1$
			try {
				// Any failure while the launcher applies the configuration is swallowed, and the
				// remaining values are still written back below.
				launcher.setConfiguration(context, selectedPlatform, config.getConfigurationElement(), data, null);
			} catch (Throwable x) {}
			data.setProperty("PlatformPrjRoot", null); //$NON-NLS-1$
		}

		// Write the settings back to the peer data.
		peerData.setProperty("SimulatorProperties", DataHelper.encodePropertiesContainer(data)); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.forms.parts.AbstractSection#isValid()
	 */
	@Override
	public boolean isValid() {
		// Validation is skipped while the fields are being filled programmatically.
		if (isUpdating()) return true;

		boolean valid = super.isValid();

		if (platform != null) {
			valid &= platform.isValid();
			// The highest message type wins; on a tie the message from the earlier control is
			// kept.
			if (platform.getMessageType() > getMessageType()) setMessage(platform.getMessage(), platform.getMessageType());
		}
		if (instanceNr != null) {
			valid &= instanceNr.isValid();
			if (instanceNr.getMessageType() > getMessageType()) setMessage(instanceNr.getMessage(), instanceNr.getMessageType());
		}
		if (config != null) {
			valid &= config.isValid();
			if (config.getMessageType() > getMessageType()) setMessage(config.getMessage(), config.getMessageType());
		}
		return valid;
	}

	public void dataChanged(final TypedEvent e) {
		// Ignore all updates
		if (isUpdating()) return;

		// Assume the content is unchanged until proved otherwise
		boolean isDirty = false;

		IPropertiesContainer data = odc;

		if (platform != null) {
			String newValue = getPlatformVersion(platform.getEditFieldControlText());
			if ("".equals(newValue)) { //$NON-NLS-1$
				String oldValue = data.getStringProperty("platform"); //$NON-NLS-1$
				// An empty new value is dirty only if the stored value was not blank.
				isDirty |= oldValue != null && !"".equals(oldValue.trim()); //$NON-NLS-1$
			} else isDirty |= !data.isProperty("platform", newValue); //$NON-NLS-1$
		}

		if (instanceNr != null) {
			String newValue = instanceNr.getEditFieldControlText();
			if ("".equals(newValue)) { //$NON-NLS-1$
				String oldValue = data.getStringProperty("instanceNr"); //$NON-NLS-1$
				isDirty |= oldValue != null && !"".equals(oldValue.trim()); //$NON-NLS-1$
			} else isDirty |= !data.isProperty("instanceNr", newValue); //$NON-NLS-1$
		}

		if (useRunning != null) {
			isDirty |= !data.isProperty("useRunning", useRunning.getSelection()); //$NON-NLS-1$
		}
		if (config != null) {
			// Enablement is refreshed on every change, so ticking "use running" disables the
			// configuration options at once.
			config.setEnabled(!isReadOnly() && !SWTControlUtil.getSelection(useRunning));
		}

		// The content can be only unchanged if the  content change flag is false
		markDirty(isDirty);
	}

	@Override
    public void restoreWidgetValues(IDialogSettings settings) {
	    super.restoreWidgetValues(settings);
		if (settings != null) {
			if (platform != null) {
				// Fill the combo control with the platform versions
				List<String> platforms = new ArrayList<String>(platformLabelToVersion.keySet());
				// Labels are sorted in descending order, for example "B" before "A".
				Collections.sort(platforms, new Comparator<String>() {
					@Override
					public int compare(String o1, String o2) {
						return o2.compareTo(o1);
					}
				});
				// The default label goes first so that selecting index 0 picks it.
				if (defaultPlatformLabel != null) platforms.add(0, defaultPlatformLabel);
				platform.setEditFieldControlHistory(platforms.toArray(new String[platforms.size()]));
				if (platform.getEditFieldControl() instanceof Combo) {
					((Combo)platform.getEditFieldControl()).select(0);
				}
			}
			if (instanceNr != null) {
				// Fill the combo control with some dummy instance numbers
				String history = ""; //$NON-NLS-1$
				// Builds " 0 1 2 3 4 5 6 7 8 9"; trimming the leading space before splitting
				// yields exactly the ten entries "0" to "9".
				for (int nr = 0; nr < 10; nr++) history += " " + nr; //$NON-NLS-1$
				instanceNr.setEditFieldControlHistory(history.trim().split(" ")); //$NON-NLS-1$
				if (instanceNr.getEditFieldControl() instanceof Combo) ((Combo)instanceNr.getEditFieldControl()).select(0);
			}
		}
    }
}
