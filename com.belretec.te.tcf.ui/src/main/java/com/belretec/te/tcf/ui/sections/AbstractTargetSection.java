package com.belretec.te.tcf.ui.sections;

import com.belretec.te.tcf.ui.nls.Messages;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tcf.core.TransientPeer;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.services.ServiceUtils;
import org.eclipse.tcf.te.runtime.services.interfaces.IService;
import org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService;
import org.eclipse.tcf.te.tcf.locator.utils.CommonUtils;
import org.eclipse.tcf.te.tcf.locator.utils.SimulatorUtils;
import org.eclipse.tcf.te.tcf.ui.editor.AbstractConfigurationEditorPage;
import org.eclipse.tcf.te.ui.controls.interfaces.ISimulatorServiceUIDelegate;
import org.eclipse.tcf.te.ui.swt.SWTControlUtil;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * AbstractTargetSection supports the basic UI for the target configuration editor,
 * so the target type, simulator type and run mode can be selected. Subclasses should
 * override its abstract protected methods to contribute its targets. 
 */
public abstract class AbstractTargetSection extends AbstractSection {
	// Number of rows for the description
	public static final int DESC_CONTROL_ROWS_NUMBER = 4;

	// The list element for the subtype selection
	List subTypeControl;
	// The list element for the mode selection
	List modeControl;
	// The text control with the description of the selected mode
	Text descriptionControl;

	/**
	 * String representing the current target type.
	 */
	String currentSubType = null;

	/**
	 * String representing the current simulator type.
	 */
	String currentSimType = null;

	/**
	 * String representing the current mode
	 */
	String currentMode = null;

	/**
	 * The following maps store mappings between subtype identifiers and labels.
	 */
	Map<String, String> subTypeLabel2Id = new LinkedHashMap<String, String>();
	Map<String, String> subTypeId2Label = new LinkedHashMap<String, String>();

	// Maps: simulator label -> id, simulator id -> label (at run time)
	Map<String, String> simTypeLabel2Id = new LinkedHashMap<String, String>();
	Map<String, String> simTypeId2Label = new LinkedHashMap<String, String>();

	// Mode info for sub type strings or simulator types
	Map<String, String[]> modeIds4SubTypeId = new HashMap<String, String[]>();

	// Maps: mode type label -> id, mode type id -> label (different mappings at run time)
	Map<String, String> modeLabel2Id = new LinkedHashMap<String, String>();
	Map<String, String> modeId2Label = new LinkedHashMap<String, String>();

	// Mappings between target keys and description
	Map<String, String> key2Description = new HashMap<String, String>();

	private boolean initDone = false;

    /**
     * Constructor.
     *
     * @param form The form owning this part. Must not be <code>null</code>.
     * @param parent The parent composite. Must not be <code>null</code>.
     */
    public AbstractTargetSection(IManagedForm form, Composite parent) {
        super(form, parent);
    }

	@Override
	public void dispose() {
		// The fields are cleared after disposal so that updateEnablement and the selection checks
		// skip these widgets.
		if (subTypeControl != null) {
			subTypeControl.dispose();
			subTypeControl = null;
		}
		if (modeControl != null) {
			modeControl.dispose();
			modeControl = null;
		}
		if (descriptionControl != null) {
			descriptionControl.dispose();
			descriptionControl = null;
		}
		super.dispose();
	}

	/**
	 * Subclasses return false to omit the description. descriptionControl then stays null and
	 * description updates are skipped.
	 */
	protected boolean showDescription() {
		return true;
	}

	protected abstract boolean hasModeSelection(Object context);

	@Override
    protected void createClient(Section section, FormToolkit toolkit) {
    	Assert.isNotNull(section);
    	Assert.isNotNull(toolkit);

    	section.setText(Messages.AbstractTargetSection_title);
    	section.setDescription(Messages.AbstractTargetSection_description);
    	if (section.getParent().getLayout() instanceof GridLayout) {
    		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
    	}

        Composite client = createClientContainer(section, 2, true, toolkit);
        Assert.isNotNull(client);

        section.setClient(client);

		int rows = getSubTypeRows();
		boolean showModeSelection = hasModeSelection(getContext());

		Label subTypeLabel = new Label(client, SWT.NONE);
		subTypeLabel.setText(Messages.AbstractTargetSection_subtype_label);
		// The layout has two columns. Both labels fill the first row and both lists the second, so
		// the mode label must be created before the subtype list.
		if (!showModeSelection) {
			// If the mode selection is not needed, the subtype label can use all of the space.
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 2;
			subTypeLabel.setLayoutData(gd);
		} else {
			Label modeLabel = new Label(client, SWT.NONE);
			modeLabel.setText(Messages.AbstractTargetSection_mode_label);
		}

		subTypeControl = new List(client, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, true);
		// The height is fixed to hold every row without scrolling, e.g. 5 rows of 15 pixels give
		// 75 pixels.
		int height = subTypeControl.getItemHeight() * rows;
		gd.heightHint = height;
		gd.minimumHeight = height;
		if (!showModeSelection) {
			gd.horizontalSpan = 2;
		}
		subTypeControl.setLayoutData(gd);

		subTypeControl.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String[] sel = subTypeControl.getSelection();
				// Ignores events that leave nothing selected.
				if (sel != null && sel.length == 1) {
					AbstractTargetSection.this.checkSubTypeSelectionChanged(AbstractTargetSection.this.subTypeLabel2Id.get(sel[0]),
																			AbstractTargetSection.this.simTypeLabel2Id.get(sel[0]));
					dataChanged(e);
				}
			}
		});

		if (showModeSelection) {
			modeControl = new List(client, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
			gd = new GridData(SWT.FILL, SWT.FILL, false, true);
			gd.minimumHeight = modeControl.getItemHeight() * rows;
			modeControl.setLayoutData(gd);

			modeControl.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					String[] sel = modeControl.getSelection();
					if (sel != null && sel.length == 1) {
						AbstractTargetSection.this.checkModeSelectionChanged(AbstractTargetSection.this.modeLabel2Id.get(sel[0]));
						dataChanged(e);
					}
				}
			});
		}

		if (showDescription()) {
			Label descriptionLabel = new Label(client, SWT.NONE);
			descriptionLabel.setText(Messages.AbstractTargetSection_description_label);
			 gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
			 gd.horizontalSpan = 2;
			descriptionLabel.setLayoutData(gd);

			descriptionControl = new Text(client, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER | SWT.NO_FOCUS);
			descriptionControl.setBackground(client.getBackground());
			gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			 // Make sure the description takes all of the space it can get
			gd.minimumHeight = (descriptionControl.getLineHeight() + 2) * DESC_CONTROL_ROWS_NUMBER;
			gd.horizontalSpan = 2;
			// Keeps wrapped description text from widening the section.
			gd.widthHint = 400;
			descriptionControl.setLayoutData(gd);
		}

		/* Set the section enabled/disable state */
        updateEnablement();
        // Marks setup as finished once all controls exist and their enablement is set.
        setIsUpdating(false);
    }

	/**
	 * Builds the lookup key shared by the mode-label and description maps: "subType:mode", or
	 * "sim:simType:mode" for simulators, e.g. ("sim", "s1", "run") gives "sim:s1:run" and (null,
	 * null, "debug") gives "real:debug". A null subType counts as "real"; a null mode takes the
	 * first mode registered under the subType.
	 */
	protected String getKey(String subType, String simType, String mode) {
		subType = subType != null ? subType : "real"; //$NON-NLS-1$
		String key = subType;
		if ("sim".equals(subType)) { //$NON-NLS-1$
			// The key must include simType for simulators
			key += ":" + (simType != null ? simType : ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		key += ":" + (mode != null ? mode : modeIds4SubTypeId.get("sim".equals(subType) ? simType : subType)[0]); //$NON-NLS-1$ //$NON-NLS-2$
		return key;
	}

	void checkSubTypeSelectionChanged(String subType, String simType) {
		if (currentSubType == null		// going from null
			|| !currentSubType.equals(subType)		// going to something different
			|| (currentSimType != null && !currentSimType.equals(simType))	// sim type changed
			|| (currentSimType == null && simType != null)) {	// sim type set
			currentSubType = subType != null ? subType : "real"; //$NON-NLS-1$
			currentSimType = simType;
			currentMode = getValidMode();
			// With no valid mode, neither the description, the mode list nor the editor title is
			// updated.
			if (currentMode != null) {
				if (descriptionControl != null) {
					String key = getKey(subType, simType, currentMode);
					String desc = key2Description.get(key);
					// Without a description, the key itself is shown.
					descriptionControl.setText(desc != null ? desc : key);
				}
				// Update the mode list selection
				onSubTypeSelectionChanged(currentSubType, currentSimType, currentMode);
			}
		}
	}

	private void onSubTypeSelectionChanged(String subType, String simType, String mode) {
        // Update the mode list with the possible mode selections for the sub type
		if (modeControl != null) {
			modeControl.removeAll();
			// Simulator modes are registered under the simulator id, and all other modes under the
			// subtype id.
			String[] modeIds = modeIds4SubTypeId.get("sim".equals(subType) ? simType : subType); //$NON-NLS-1$
			for (String modeId : modeIds) {
				modeControl.add(modeId2Label.get(getKey(subType, simType, modeId)));
				// If mode is null, the last listed mode is the one that remains in currentMode.
				if (mode == null || modeId.equals(mode)) {
					// Remember the matching mode
					currentMode = modeId;
				}
			}
			if (currentMode != null) {
				modeControl.setSelection(new String[] { modeId2Label.get(getKey(subType, simType, currentMode)) });
			} else {
				// Nothing to save, so select the first mode in the list
				modeControl.setSelection(0);
			}
		}

        // Update the UI information corresponding to the target change
        onTargetSelectionChanged(subType, simType, mode);
	}

	/**
	 * Keeps the current mode if the new subtype or simulator also offers it, and otherwise falls
	 * back to its first mode. Returns null when no modes are registered.
	 */
	private String getValidMode() {
		String[] modes = modeIds4SubTypeId.get("sim".equals(currentSubType) ? currentSimType : currentSubType); //$NON-NLS-1$
		if (modes != null && modes.length != 0) {
			if (currentMode != null) {
				for (String mode : modes) {
					if (mode.equals(currentMode)) {
						return mode;
					}
				}
			}
			// Just return the mode at first index as a default
			return modes[0];
		}
		return null;
	}

	void checkModeSelectionChanged(String mode) {
		if (currentMode == null || !currentMode.equals(mode)) {
			currentMode = mode != null ? mode : modeIds4SubTypeId.get("sim".equals(currentSubType) ? currentSimType : currentSubType)[0]; //$NON-NLS-1$
			if (descriptionControl != null) {
				// The description uses the raw mode, so a null mode resolves through getKey to the
				// first mode of the current subtype (or simulator).
				String key = getKey(currentSubType, currentSimType, mode);
				String desc = key2Description.get(key);
				descriptionControl.setText(desc != null ? desc : key);
			}
			// Update the UI information corresponding to the target change
			onTargetSelectionChanged(currentSubType, currentSimType, currentMode);
		}
	}

	/**
	 * Returns the editor title associated with the specified target subType. Note that simulator
	 * target's title and image are initialized in onTargetSelectionChanged.
	 *
	 * @param subType The target subType
	 * @return The editor title
	 */
	protected abstract String getEditorTitle(String subType);

	/**
	 * Returns the editor image associated with the specified target subType. Note that simulator
	 * target's title and image are initialized in onTargetSelectionChanged.
	 *
	 * @param subType The target subType
	 * @return The editor image
	 */
	protected abstract Image getEditorImage(String subType);

	/**
	 * Called after one of the target type controls has changed its selection. This default impl
	 * updates the page image and title if its container is an AbstractConfigurationEditorPage.
	 *
	 * @param subType The selected subType
	 * @param simType The selected simulator type, which must be null if the subType is not simulator's.
	 * @param mode The selected run mode
	 */
	protected void onTargetSelectionChanged(String subType, String simType, String mode) {
        if (getValidatingContainer() instanceof AbstractConfigurationEditorPage) {
        	AbstractConfigurationEditorPage page = (AbstractConfigurationEditorPage)getValidatingContainer();
        	String title = null;
        	Image image = null;
        	if ("sim".equals(subType)) { //$NON-NLS-1$
        		ISimulatorService service = SimulatorUtils.getSimulatorService(getContext(), simType);
        		ISimulatorServiceUIDelegate uiDelegate = ServiceUtils.getUIServiceDelegate(getContext(), service, ISimulatorServiceUIDelegate.class);
        		// A simulator's title and image come from its UI delegate, with the generic "sim"
        		// ones used when it has none.
        		title = uiDelegate != null ? uiDelegate.getName() : getEditorTitle("sim"); //$NON-NLS-1$
        		image = uiDelegate != null ? uiDelegate.getImage() : getEditorImage("sim"); //$NON-NLS-1$
        	} else {
        		title = getEditorTitle(subType);
        		image = getEditorImage(subType);
        	}
        	// A null title or image leaves the value the page already shows.
        	if (page != null) {
                if (title != null) {
                	page.setFormTitle(title);
                }
                if (image != null) {
    				page.setFormImage(image);
                }
        	}
		}
	}

	/**
	 * Initialize the (sub) target UI for its subtypes and modes.
	 * Note that the simulator's modes are initialized in initialize().
	 */
	protected abstract void initializeSubTypes();

	protected void addSubType(String subType, String label, String[] modes, String[] modeLabels, String[] modeDescriptions) {
		subTypeId2Label.put(subType, label);
		subTypeLabel2Id.put(label, subType);
		modeIds4SubTypeId.put(subType, modes);
		int index = 0;
		// Only as many modes as there are labels get a label and a description. Later modes are
		// still stored in modeIds4SubTypeId.
		for (; index < modes.length && index < modeLabels.length; index++) {
			String mode = modes[index];
			String modeLabel = modeLabels[index];
			// A missing or too short description array falls back to the shared "missing
			// description" text.
			String modeDescription = modeDescriptions != null && index < modeDescriptions.length ? modeDescriptions[index] : Messages.AbstractTargetSection_missing_description;
			String key = getKey(subType, null, mode);
			key2Description.put(key, modeDescription);
            modeId2Label.put(key, modeLabel);
			// Mode labels share a single map across all subtypes, so a repeated label keeps the
			// mode id that was added last.
			modeLabel2Id.put(modeLabel, mode);
		}
	}

	/**
	 * Returns false without setting initDone while there is no context or the subtype list has not
	 * been created yet, so doSetupData retries on its next call. initDone is set before the
	 * subtypes are added, so the maps are filled only once.
	 */
	private boolean initialize() {
		Object context = getContext();
		if (context == null || subTypeControl == null) return false;
		initDone = true;

		// Initialize the subtype UI
		initializeSubTypes();

		// Initialize simulator's UI
		IService[] services = ServiceManager.getInstance().getServices(context, ISimulatorService.class, false);
		for (IService service : services) {
			Assert.isTrue(service instanceof ISimulatorService);
			ISimulatorServiceUIDelegate uiDelegate = ServiceUtils.getUIServiceDelegate(context, service, ISimulatorServiceUIDelegate.class);
			String id = service.getId();
			String name = uiDelegate != null ? uiDelegate.getName() : id;
			simTypeId2Label.put(id, name);
			simTypeLabel2Id.put(name, id);

			// Update the sub type label mapping.
			subTypeLabel2Id.put(name, "sim"); //$NON-NLS-1$

			IPropertiesContainer props = uiDelegate != null ? uiDelegate.getProperties(context, null) : null;
			String[] modes = props != null ? (String[])props.getProperty("Modes") : null; //$NON-NLS-1$

			if (modes != null && modes.length > 0) {
				modeIds4SubTypeId.put(id, modes);

				for (String mode : modes) {
					String key = getKey("sim", id, mode); //$NON-NLS-1$
					// An existing label for the key is kept. The description below is always
					// overwritten.
					if (!modeId2Label.containsKey(key)) {
					    String modeName = props.getStringProperty("ModeLabel" + mode); //$NON-NLS-1$
						// Update the mode label mapping
						modeId2Label.put(key, modeName != null ? modeName : mode);
						modeLabel2Id.put(modeName != null ? modeName : mode, mode);
					}
					// Update the mode description mapping
					String desc = props.getStringProperty("ModeDescription" + mode); //$NON-NLS-1$
					key2Description.put(key, desc != null ? desc : Messages.AbstractTargetSection_missing_description);
				}
			} else {
				// Add default mode 'run'
				modeIds4SubTypeId.put(id, new String[] { "run" }); //$NON-NLS-1$
			}
		}

		// The list order follows insertion into the linked map: subtypes from initializeSubTypes
		// first, then simulators in service order.
		String[] subTypes = subTypeLabel2Id.keySet().toArray(new String[subTypeLabel2Id.size()]);
		subTypeControl.setItems(subTypes);

		return true;
	}

	@Override
	public Object getContext() {
		Object context = super.getContext();
		if (context == null) {
			// No context yet, so use a transient peer with a generated id
			Map<String, String> attrs = new HashMap<String, String>();
			attrs.put("ID", UUID.randomUUID().toString()); //$NON-NLS-1$
			attrs.put("Type", getConnectionType()); //$NON-NLS-1$
			context = new TransientPeer(attrs);
		}
		return context;
	}

	protected abstract String getConnectionType();

	protected abstract int getNumSubTypes();

	/**
	 * One list row per simulator service plus one per subtype. For example, 2 simulators and 3
	 * subtypes give 5 rows.
	 */
	private int getSubTypeRows() {
		IService[] services = ServiceManager.getInstance().getServices(getContext(), ISimulatorService.class, false);
		return (services != null ? services.length : 0) + getNumSubTypes();
	}

	@Override
	protected void doSetupData(IPropertiesContainer data) {
		if (!initDone && !initialize()) return;

		String subType = CommonUtils.getSubType(data);
		String simType = data.getStringProperty("SimulatorType"); //$NON-NLS-1$
		String mode = CommonUtils.getMode(data);

		if (subTypeControl != null) {
			if ("sim".equals(subType)) { //$NON-NLS-1$
				subTypeControl.setSelection(new String[] { simTypeId2Label.get(simType) });
			} else {
				subTypeControl.setSelection(new String[] { subTypeId2Label.get(subType) });
			}
			checkSubTypeSelectionChanged(subType, simType);
		}
		// The mode selection comes after the subtype check because that check clears and refills
		// the mode list. setSelection fires no selection event, so both checks are called
		// explicitly.
		if (modeControl != null) {
			modeControl.setSelection(new String[] { modeId2Label.get(getKey(subType, simType, mode)) });
			checkModeSelectionChanged(mode);
		}
	}

	@Override
	protected void doExtractData(IPropertiesContainer data) {
	}

	@Override
	protected boolean checkDataChanged(TypedEvent e) {
		return false;
	}

	@Override
	protected boolean checkIsValid() {
		return true;
	}

	@Override
	public void updateEnablement() {
		// Connect state 1 means disconnected
		boolean enabled = isEnabled() && (context == null || context.getConnectState() == 1);
		if (subTypeControl != null) SWTControlUtil.setEnabled(subTypeControl, enabled);
		if (modeControl != null) SWTControlUtil.setEnabled(modeControl, enabled);
		if (descriptionControl != null) SWTControlUtil.setEnabled(descriptionControl, enabled);
	}
}
