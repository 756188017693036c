package com.belretec.te.tcf.ui.sections;

import com.belretec.te.tcf.core.utils.TargetDataBaseHelper;
import com.belretec.te.tcf.ui.nls.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.ui.controls.BaseEditBrowseTextControl;
import org.eclipse.tcf.te.ui.controls.validator.HexValidator;
import org.eclipse.tcf.te.ui.controls.validator.HexVerifyListener;
import org.eclipse.tcf.te.ui.controls.validator.NumberValidator;
import org.eclipse.tcf.te.ui.controls.validator.NumberVerifyListener;
import org.eclipse.tcf.te.ui.controls.validator.TextValidator;
import org.eclipse.tcf.te.ui.forms.parts.AbstractSection;
import org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Advanced options section implementation.
 */
@SuppressWarnings("restriction")
public class AdvancedOptionsSection extends AbstractSection implements IDataExchangeNode {
	// The original data container, used to detect changes
	final IPropertiesContainer odc = new PropertiesContainer();

	// The list of parameters, to display in the section.
	private final List<Map<String, Object>> parameterList;
	// Flag: show groups as sections, or group widgets
	private final boolean showAsSections;
	// The list of controls (see "createControl")
	private List<Map<String, Object>> parameters = new ArrayList<Map<String, Object>>();

	// Definition of keys and values being used in the GUI definition list
	private static final String PARAM_NUMERIC_VALUE = "numValue"; //$NON-NLS-1$
	private static final String PARAM_PARENT = "parent"; //$NON-NLS-1$
	private static final String PARAM_CONTROL = "control"; //$NON-NLS-1$

	// The number of columns in the layouts
	private static final int NUM_COLUMNS = 3;

	/**
	 * Constructor.
	 * 
	 * @param form
	 *            The managed form the section is embedded in. Must not be null.
	 * @param parent
	 *            The parent composite the section itself gets embedded in. Must not be null.
	 * @param paramList
	 *            The GUI parameter definition list. Must not be null.
	 * @param sections
	 *            Flag: if true the groups get displayed as sections, otherwise as group widgets.
	 */
	public AdvancedOptionsSection(IManagedForm form, Composite parent, List<Map<String, Object>> paramList, boolean sections) {
		// Showing groups as sections gives this outer section no title, and the definitions are
		// built straight into the given parent. Otherwise createClient fills this section's own
		// client area.
		super(form, parent, sections ? Section.NO_TITLE : SWT.NONE, !sections);

		Assert.isNotNull(paramList);
		parameterList = paramList;
		showAsSections = sections;

		// Here the parent is a plain composite, not a Section, so createSections takes its
		// non-section branch and builds its own GridLayout container.
		if (showAsSections) {
			createSections(parent, form.getToolkit());
		}
		else {
			createClient(getSection(), form.getToolkit());
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.forms.parts.AbstractSection#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
		parameters = null; // help GC
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.forms.parts.AbstractSection#createClient(org.eclipse.ui.forms.widgets.Section, org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	@Override
	protected void createClient(Section section, FormToolkit toolkit) {
		Assert.isNotNull(section);
		Assert.isNotNull(toolkit);

		// Set the section text.
		section.setText(Messages.AdvancedOptionsSection_title);

		Composite parent = section.getParent();
		// GridData may only be set on children of a GridLayout parent, so other parent layouts
		// keep their own layout data.
		if (parent.getLayout() instanceof GridLayout) {
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			section.setLayoutData(gd);
		}

		// Create the sections
		createSections(section, toolkit);
	}

	/**
	 * Creates the GUI elements based on the parameter definitions.
	 * 
	 * @param parent The parent control. Must not be <code>null</code>
	 * @param toolkit The toolkit. Must not be <code>null</code>
	 */
	protected void createSections(Composite parent, FormToolkit toolkit) {
		// create the list of controls and its parent and parameter.
		Composite client = null;
		// A Section gets a client container set as its client; any other composite gets a child
		// composite with an equal column grid.
		if(parent instanceof Section) {
			// Create the client container.
			client = createClientContainer((Section)parent, NUM_COLUMNS, toolkit);
			Assert.isNotNull(client);
			((Section)parent).setClient(client);
		} else {
			client = new Composite(parent, SWT.NONE);
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			client.setLayoutData(gd);
			client.setLayout(new GridLayout(NUM_COLUMNS, false));
		}
		
		// The entries in "parameters" keep the order of the definition list, and setupData,
		// extractData and isValid walk them in that order.
		for (Map<String, Object> param : parameterList) {
			parameters.add(createControl(client, param, null, toolkit));
		}

		// Add the "set to default" button
		Button defaultsButton = new Button(client, SWT.NONE);
		// The defaults button spans every column and sits right-aligned below the generated
		// controls.
		GridData gd = new GridData(SWT.END, SWT.BOTTOM, true, false);
		gd.horizontalSpan = NUM_COLUMNS;
		defaultsButton.setLayoutData(gd);
		defaultsButton.setText(Messages.AdvancedOptionsSection_button_defaults);
		defaultsButton.addSelectionListener(new SelectionAdapter() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An empty PropertyContainer triggers the defaults initialization
				// within "setupData"
				setupData(new PropertiesContainer());
			}
		});

		// Validation and dirty tracking stay off until all controls exist; isValid and dataChanged
		// return early while updating.
		setIsUpdating(false);
	}

	/**
	 * Create a single control.
	 * 
	 * Same control elements get dynamically created based on a few assumptions, using a
	 * generic structure. The following keys and types exists for a parameter.:
	 *
	 *  Key      | Type
	 * --------- | ----------
	 * name      | String
	 * label     | String
	 * description | String
	 * value     | String or number or boolean depending on <type>
	 * type      | inputString, inputInt, inputInteger, inputHex, combo, boolean, groupOR, groupXOR
	 * included  | boolean
	 * children  | List of parameters
	 * 
	 * The input elements get dynamically created as BaseEditBrowseTextControl, depending on the input value
	 * types.
	 * 
	 * @param parent
	 *            The parent control. Must not be <code>null</code>
	 * @param parameter
	 *            The parameter data element
	 * @param groupParameter
	 * 			  The parent parameter if the parameter is a child.
	 * @param toolkit
	 *            The toolkit. Must not be <code>null</code>
	 * @return The control element
	 */
	private Map<String, Object> createControl(Composite parent, Map<String, Object> parameter, Map<String, Object> groupParameter, FormToolkit toolkit) {
		Object currentParent = parent;

		String name = (String) parameter.get("name");
		String label = (String) parameter.get("label");
		label = label != null ? label.trim() : "";
		String description = (String) parameter.get("description");
		Object value = parameter.get("value");
		Number numValue = value instanceof Number ? (Number) value : null;
		String type = (String) parameter.get("type");
		// Every definition must carry a Boolean "included" entry; a missing one throws a
		// NullPointerException here.
		boolean included = ((Boolean) parameter.get("included")).booleanValue();
		Object children = parameter.get("children");

		// The returned map copies the definition and adds the created control, so the definition
		// maps are never changed.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("name", name);
		paramMap.put("label", label);
		paramMap.put("description", description);
		paramMap.put("value", value);
		paramMap.put(PARAM_NUMERIC_VALUE, numValue);
		paramMap.put("type", type);
		paramMap.put("included", new Boolean(included));

		// Create the control depending on its type. For check boxes and groups only create
		// the control here, but setup the data further below in the "setupControlData" method
		// because having combinations of groupings and controls requires more intelligence
		// to set the values.

		// Create STRING controls
		if ("inputString".equalsIgnoreCase(type)) {
			BaseEditBrowseTextControl control = new BaseEditBrowseTextControl(null);
			control.setFormToolkit(toolkit);
			control.setEditFieldValidator(new TextValidator(0));
			control.setHideBrowseButton(true);
			control.setParentControlIsInnerPanel(true);
			control.setHasHistory(false);
			control.setupPanel((Composite)currentParent);
			control.setLabelControlText(label);
			// This initial text is replaced by setupData, which also looks at the properties
			// container.
			control.setEditFieldControlText(value != null ? value.toString() : "");
			control.getEditFieldControl().setToolTipText(description);
			paramMap.put(PARAM_CONTROL, control);

			// Create NUMBER controls
		}
		else if ("inputInt".equalsIgnoreCase(type)
			|| "inputInteger".equalsIgnoreCase(type)) {
			BaseEditBrowseTextControl control = new BaseEditBrowseTextControl(null);
			control.setFormToolkit(toolkit);
			control.setEditFieldValidator(new NumberValidator(0, -1, -1));
			control.setHideBrowseButton(true);
			control.setParentControlIsInnerPanel(true);
			control.setHasHistory(false);
			control.setupPanel((Composite)currentParent);
			control.setLabelControlText(label);
			((Text)control.getEditFieldControl()).addVerifyListener(new NumberVerifyListener());
			control.setEditFieldControlText(value != null ? value.toString() : "");
			control.getEditFieldControl().setToolTipText(description);
			paramMap.put(PARAM_CONTROL, control);

			// Create HEX controls
		}
		else if ("inputHex".equalsIgnoreCase(type)) {
			BaseEditBrowseTextControl control = new BaseEditBrowseTextControl(null);
			control.setFormToolkit(toolkit);
			control.setEditFieldValidator(new HexValidator(0, 0, 16));
			control.setHideBrowseButton(true);
			control.setParentControlIsInnerPanel(true);
			control.setHasHistory(false);
			control.setupPanel((Composite)currentParent);
			control.setLabelControlText(label);
			((Text)control.getEditFieldControl()).addVerifyListener(new HexVerifyListener(0, 16));
			// Hex values are shown with a "0x" prefix, e.g. 255 becomes "0xff" and -1 becomes
			// "ffffffffffffffff" after the prefix.
			control.setEditFieldControlText(numValue != null ? "0x" + Long.toHexString(numValue.longValue()) : "");
			control.getEditFieldControl().setToolTipText(description);
			paramMap.put(PARAM_CONTROL, control);

			// Create Combos
		}
		else if ("combo".equalsIgnoreCase(type)) {
			BaseEditBrowseTextControl control = new BaseEditBrowseTextControl(null);
			control.setReadOnly(true);
			control.setFormToolkit(toolkit);
			control.setEditFieldValidator(new TextValidator(0));
			control.setHideBrowseButton(true);
			control.setParentControlIsInnerPanel(true);
			control.setHasHistory(true);
			control.setupPanel((Composite)currentParent);
			control.setLabelControlText(label);

			// Parse comboValues from value
			Map<String, String> comboValues = TargetDataBaseHelper.parse4comboValues(value);
			// Combo keys are the display texts; their mapped values are what gets stored. With no
			// parsed values the drop-down stays empty.
			if (!comboValues.isEmpty()) {
				// Set the combo values. The key is used as text displayed
				// in the UI, because this is more user-friendly, and the
				// value represents the 'number' the key represents
				control.setEditFieldControlHistory(comboValues.keySet().toArray(new String[0]));
			}

			control.getEditFieldControl().setToolTipText(description);
			paramMap.put(PARAM_CONTROL, control);

			// Create BOOLEAN controls
		}
		else if ("boolean".equalsIgnoreCase(type)) {
			// Booleans directly inside a "groupXOR" become radio buttons, so only one can be
			// picked; elsewhere they are check boxes.
			Button check = getManagedForm().getToolkit().createButton((Composite)currentParent, label,
				groupParameter != null && "groupXOR".equalsIgnoreCase((String)groupParameter.get("type")) ? SWT.RADIO : SWT.CHECK);
			check.setToolTipText(description);
			check.setSelection(included);
			GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			gd.horizontalSpan = NUM_COLUMNS;
			check.setLayoutData(gd);
			paramMap.put(PARAM_CONTROL, check);

			// Create GROUP controls. Preferably as sections
		}
		else if (("groupOR".equalsIgnoreCase(type) 
		          || "groupXOR".equalsIgnoreCase(type))
		         && children instanceof List<?>) {

			// Create the group
			if (label != null && label.trim().length()>0) {
				if (showAsSections) {

					// Create the section and set the client
					Section group = null;
					group = getManagedForm().getToolkit().createSection((Composite)currentParent, Section.TITLE_BAR);
					// Set the label
					group.setText(label);
					group.setToolTipText(description);
					group.setBackground(((Composite)currentParent).getBackground());
					GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
					gd.horizontalSpan = NUM_COLUMNS;
					group.setLayoutData(gd);
					
					// Create the client container.
					Composite client = createClientContainer(group, NUM_COLUMNS, getManagedForm().getToolkit());
					group.setClient(client);
					// Child controls of this group go into the section's client, not the outer
					// parent.
					currentParent = client;
				}
				else {
					// Create the group and set the layout data
					Group group = new Group((Composite)currentParent, SWT.NONE);
					group.setText(label);
					group.setToolTipText(description);
					GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
					gd.horizontalSpan = NUM_COLUMNS;
					group.setLayoutData(gd);
					// Set the layout of with the given number of columns
					group.setLayout(new GridLayout(NUM_COLUMNS, false));
					currentParent = group;
				}
			}

			// Create the child control elements
			List<Map<String, Object>> childParamList = new ArrayList<Map<String, Object>>();
			for (Object child : (List<?>)children) {
				// The raw group definition is passed as groupParameter, and only its "type" is
				// read there, to choose radio or check buttons.
				Map<String, Object> childParamMap = createControl((Composite)currentParent, (Map<String, Object>)child, parameter, toolkit);
				// Each child keeps a link back to its group's control map.
				childParamMap.put(PARAM_PARENT, paramMap);
				childParamList.add(childParamMap);
			}
			// From here on "children" holds control maps, not definitions; the setup, extract and
			// validate methods recurse through these.
			paramMap.put("children", childParamList);
		}

		return paramMap;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode#setupData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	/**
	 * Setup the data according to the given properties container.
	 */
	public void setupData(IPropertiesContainer data) {
		Assert.isNotNull(data);

		// Save the current properties container
		odc.clearProperties();
		odc.setProperties(data.getProperties());

		// Setting the control texts fires modify events. The updating flag keeps dataChanged and
		// isValid from acting on half-set data.
		setIsUpdating(true);
		for (Map<String, Object> parameter : parameters) {
			setupControlData(data, parameter, null, null);
		}
		setIsUpdating(false);

		// The dirty state is computed once, after every control holds its new value.
		dataChanged(null);
	}

	/**
	 * Setup an individual control using the given parameter entry.
	 * Input fields get configured directly using the control's value. For check boxes and
	 * groups the <code>groupValue</code> parameter is considered. It is <code>null</code>, if the
	 * current parameter is the root parameter. If the check box or group is selected, the value 
	 * of the parameter is used. If the check box or group is not selected, the value is <code>0</code> or zero-based (<code>0x0000</code>).
	 * For cascading groups the check box or group value only is considered in case the group value is <code>&gt; 0</code>. 
	 * In this case, only child entries which value is a subset of the group parameter gets selected. 
	 * In case of a zero-based value, only child entries with zero-based value gets selected.
	 * A selected check box within a group of type "XOR" returns <code>true</code>, so that the
	 * remaining children of the group get deselected.
	 * @param data The source properties container to extract the data from
	 * @param parameter The parameter entry
	 * @param groupParameter The parent parameter entry or <code>null</code> for the root group.
	 * @param groupValue The parent check box or group value or <code>null</code> if there is no parent.
	 * @return <code>true</code> if the parameter is a selected check box within a group of type "XOR", <code>false</code> otherwise.
	 */
	private boolean setupControlData(IPropertiesContainer data, Map<String, Object> parameter, Map<String, Object> groupParameter, Number groupValue) {
		String name = (String) parameter.get("name");
		String type = (String) parameter.get("type");
		Object value = parameter.get("value");
		Number numValue = value instanceof Number ? (Number) value : null;
		boolean included = ((Boolean) parameter.get("included")).booleanValue();
		Object controlObj = parameter.get(PARAM_CONTROL);
		Object childrenObj = parameter.get("children");
		boolean skipGroup = false;

		if ("inputString".equalsIgnoreCase(type)) {
			BaseEditBrowseTextControl control = (BaseEditBrowseTextControl)controlObj;
			if (data.getProperty(name) != null) {
				control.setEditFieldControlText(data.getStringProperty(name));
			}
			else if (value != null) {
				control.setEditFieldControlText(value.toString());
			}
			else {
				control.setEditFieldControlText("");
			}
		}
		else if ("inputInt".equalsIgnoreCase(type)
				|| "inputInteger".equalsIgnoreCase(type)) {
			BaseEditBrowseTextControl control = (BaseEditBrowseTextControl)controlObj;
			Object val = data.getProperty(name);
			Number numVal = val instanceof Number ? (Number) val : null;
			if (numVal != null) {
				control.setEditFieldControlText(numVal.toString());
			}
			else if (numValue != null) {
				control.setEditFieldControlText(numValue.toString());
			}
			else {
				control.setEditFieldControlText("");
			}
		}
		else if ("inputHex".equalsIgnoreCase(type)) {
			BaseEditBrowseTextControl control = (BaseEditBrowseTextControl)controlObj;
			Object val = data.getProperty(name);
			Number numVal = val instanceof Number ? (Number) val : null;
			if (numVal != null) {
				control.setEditFieldControlText("0x" + Long.toHexString(numVal.longValue()));
			}
			else if (numValue != null) {
				control.setEditFieldControlText("0x" + Long.toHexString(numValue.longValue()));
			}
			else {
				control.setEditFieldControlText("");
			}
		}
		else if ("combo".equalsIgnoreCase(type)) {
			BaseEditBrowseTextControl control = (BaseEditBrowseTextControl)controlObj;

			// Parse comboValues
			Map<String, String> comboValues = TargetDataBaseHelper.parse4comboValues(value);
			if (!comboValues.isEmpty()) {
				if (data.getProperty(name) != null) {
					// Initialize the combo with the original value.
					// Because the value of the combo here is the 'number' represented
					// by the entry, the <comboValues> list is used to search
					// for the entry.
					String oldValue = data.getStringProperty(name);
					// Reverse lookup from stored value to display key. If several keys map to the
					// value, the last one iterated wins. If none does, the text is left unchanged.
					if (comboValues.containsValue(oldValue)) {
						for (String key : comboValues.keySet()) {
							if (comboValues.get(key).equals(oldValue)) {
								control.setEditFieldControlText(key);
							}
						}
					}
				}
				else {
					// Set the first in the list as default value
					control.setEditFieldControlText(comboValues.keySet().iterator().next());
				}
			}
			else {
				control.setEditFieldControlText("");
			}
		}
		else if ("boolean".equalsIgnoreCase(type)) {
			Button control = (Button)controlObj;
			if (groupParameter == null) {
				// It is a root element of a group, no value expected.
				// If it is selected, then either the parameter is the
				// in the model selected property, or the current parameter value
				// is set to "true".
				if (data.getProperty(name) != null) {
					// A root check box is selected when the property is true or when its string
					// equals the definition's value (a number too).
					control.setSelection(data.getBooleanProperty(name) || data.getStringProperty(name).equals(String.valueOf(value)));
				}
				else {
					control.setSelection(included);
				}
			}
			else {
				// There is a parent element. This is either a boolean control
				// or a group.
				Assert.isNotNull(numValue);
				boolean select = false;
				if (groupValue != null) {
					// The group value is set, but we have to distinguish
					// whether it's a null-based or bit-mask value
					select = groupValue.longValue() == 0 && numValue.longValue() == 0 ||
							 groupValue.longValue() > 0 && numValue.longValue() != 0 && (groupValue.longValue() & numValue.longValue()) == numValue.longValue();
				}
				else {
					select = included;
				}
				control.setSelection(select);

				if (select) {
					// The group parameter is of type "XOR", break.
					skipGroup = ("groupXOR".equalsIgnoreCase((String)groupParameter.get("type")));
				}
			}
		}
		else if (("groupOR".equalsIgnoreCase(type) 
		          || "groupXOR".equalsIgnoreCase(type))
		          && childrenObj instanceof List<?>) {
			// These special combinations are here to consider the case that
			// a boolean parameter is a child of a group. In this case the
			// group gets selected implicitely.

			groupValue = groupValue != null 
					? groupValue
					: data.getProperty(name) != null ? new Long(data.getLongProperty(name)) : null;

			// Once a child of an "XOR" group is selected, deselect the remaining children
			boolean skip = false;
			for (Object child : (List<?>)childrenObj) {
				Map<String, Object> childParam = (Map<String, Object>)child;
				// After the first selected child, -1 is passed instead of the group value, so
				// every later child is deselected.
				skip |= setupControlData(data, childParam, parameter, skip ? new Long(-1L) : groupValue);
			}
			// Return and let upper hierarchy level handle further processing (parent group selection)
			return skipGroup;
		}

		return skipGroup;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode#extractData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	public void extractData(IPropertiesContainer data) {
		Assert.isNotNull(data);

		for (Map<String, Object> parameter : parameters) {
			extractControlData(data, parameter, null, null);
		}
	}

	/**
	 * Extract the data for the individual control from the list item pointed by the 
	 * given parameter.
	 * For check boxes and groups the returned value is either <code>null</code>, if the
	 * check box is not selected, or the bitwise OR of the parameter values of their selected children.
	 * @param data The destination properties container
	 * @param parameter The parameter entry
	 * @param groupParameter The parent parameter entry or <code>null</code> of there is no parent.
	 * @param groupValue The parent parameter group value or <code>null</code> if the group check box is not selected.
	 * @return The bitwise OR of the parameter values of all selected children or <code>null</code> if the check box is not selected.
	 */
	private Number extractControlData(IPropertiesContainer data, Map<String, Object> parameter, Map<String, Object> groupParameter, Number groupValue) {
		String name = (String) parameter.get("name");
		String type = (String) parameter.get("type");
		Object value = parameter.get("value");
		Number numValue = value instanceof Number ? (Number) value : null;
		Boolean boolValue = value instanceof Boolean ? (Boolean) value : null;
		Object controlObj = parameter.get(PARAM_CONTROL);
		Object childrenObj = parameter.get("children");

		if ("inputString".equalsIgnoreCase(type)) {
			Assert.isTrue(groupParameter == null);
			Assert.isTrue(groupValue == null);

			BaseEditBrowseTextControl control = (BaseEditBrowseTextControl)controlObj;

			String input = control.getEditFieldControlText().trim();
			// If it is not empty and differs from the default value, store in the output list
			if (input.length() > 0 && !input.equals(value)) {
				data.setProperty(name, input);
			}
		}
		if ("inputInt".equalsIgnoreCase(type)
				|| "inputInteger".equalsIgnoreCase(type)) {
			Assert.isTrue(groupParameter == null);
			Assert.isTrue(groupValue == null);

			BaseEditBrowseTextControl control = (BaseEditBrowseTextControl)controlObj;

			String input = control.getEditFieldControlText().trim();

			// Fall back to the default value if the input cannot be parsed
			long longValue = numValue != null ? numValue.longValue() : 0L;
			try {
				longValue = Long.parseLong(input);
			}
			catch (Exception e) { /* ignore */
			}

			// Store the new value on the model node
			data.setProperty(name, longValue);
		}
		if ("inputHex".equalsIgnoreCase(type)) {
			Assert.isTrue(groupParameter == null);
			Assert.isTrue(groupValue == null);

			BaseEditBrowseTextControl control = (BaseEditBrowseTextControl)controlObj;

			String input = control.getEditFieldControlText().trim();

			// Fall back to the default value if the input cannot be decoded
			long longValue = numValue != null ? numValue.longValue() : 0L;
			try {
				// Up to 16 hex digits, with or without "0x": "0x1F" and "1F" are both 31, and
				// "0xffffffffffffffff" is -1.
				longValue = Long.parseUnsignedLong(input.toLowerCase().startsWith("0x") ? input.substring(2) : input, 16); //$NON-NLS-1$
			}
			catch (Exception e) { /* ignore */
			}

			// Store the new value on the model node
			data.setProperty(name, longValue);
		}
		else if ("combo".equalsIgnoreCase(type)) {
			Assert.isTrue(groupParameter == null);
			Assert.isTrue(groupValue == null);

			BaseEditBrowseTextControl control = (BaseEditBrowseTextControl)controlObj;

			String text = control.getEditFieldControlText().trim();
			// Parse comboValues
			Map<String, String> comboValues = TargetDataBaseHelper.parse4comboValues(value);
			if (!comboValues.isEmpty() && text.length() > 0) {
				// Store the value mapped to the selected entry
				data.setProperty(name, comboValues.get(text));
			}
		}
		else if ("boolean".equalsIgnoreCase(type)) {
			Button control = (Button)controlObj;
			if (control.getSelection()) {
				if (groupParameter != null) {
					Assert.isNotNull(numValue);
					// A selected boolean inside a group stores nothing under its own name; its
					// value is ORed into the group by the caller.
					return numValue;
				}
				else {
					// A selected top-level check box stores its definition value, or TRUE if it
					// has none.
					data.setProperty(name, value != null ? value : Boolean.TRUE);
				}
			}
			else if (groupParameter == null && boolValue != null) {
				data.setProperty(name, Boolean.FALSE);
			}
		}
		else if (("groupOR".equalsIgnoreCase(type) 
				          || "groupXOR".equalsIgnoreCase(type))
		         && childrenObj instanceof List<?>) {
			// The group value is seeded only for a top-level group, and extractData always passes
			// null, so it starts empty.
			Number newGroupValue = groupParameter == null && groupValue != null ? groupValue : null;

			// Save the current status of selected children.
			for (Object child : (List<?>)childrenObj) {
				Map<String, Object> childParam = (Map<String, Object>)child;
				Number result = extractControlData(data, childParam, parameter, groupValue);
				if (result != null) {
					// Values of selected children are ORed, e.g. children 1 and 4 selected give 5.
					// A nested group's result is ORed in the same way.
					newGroupValue = newGroupValue == null ? result : new Long(newGroupValue.longValue() | result.longValue());
				}
			}

			if (groupParameter == null) {
				// A top-level group always stores a value, 0 when no child is selected. Nested
				// groups return their value to the enclosing group instead.
				data.setProperty(name, newGroupValue != null ? newGroupValue : new Long(0L));
			}
			else {
				return newGroupValue;
			}
		}

		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.forms.parts.AbstractSection#isValid()
	 */
	@Override
	public boolean isValid() {
		// During setupData the controls hold partial data, so validation is skipped and reports
		// valid.
		if (isUpdating()) return true;

		boolean valid = super.isValid();

		IValidatingContainer.ValidationResult result = new IValidatingContainer.ValidationResult();
		for (Map<String, Object> parameter : parameters) {
			validateControl(result, parameter, null);
		}

		// The section is valid only if both the base section and every generated control are
		// valid.
		valid = valid & result.isValid();
		setMessage(result.getMessage(), result.getMessageType());

		return valid;
	}

	/**
	 * Verify the control for the individual control.
	 * 
	 * @param result The validation result object. Must not be <code>null</code>.
	 * @param parameter The parameter entry
	 * @param groupParameter The parent parameter entry or <code>null</code> of there is no parent.
	 */
	private void validateControl(IValidatingContainer.ValidationResult result, Map<String, Object> parameter, Map<String, Object> groupParameter) {
		String type = (String) parameter.get("type");
		Object controlObj = parameter.get(PARAM_CONTROL);
		Object childrenObj = parameter.get("children");

		if ("inputString".equalsIgnoreCase(type)
				|| "inputInt".equalsIgnoreCase(type)
				|| "inputInteger".equalsIgnoreCase(type)
				|| "inputHex".equalsIgnoreCase(type)) {
			BaseEditBrowseTextControl control = (BaseEditBrowseTextControl)controlObj;

			// Validate the displaytext
			control.isValid();
			// Set the result
			result.setResult(control);
		}
		else if ("boolean".equalsIgnoreCase(type)) {
			// no validation
		}
		else if (("groupOR".equalsIgnoreCase(type) 
				|| "groupXOR".equalsIgnoreCase(type))
				&& childrenObj instanceof List<?>) {

			for (Object child : (List<?>)childrenObj) {
				Map<String, Object> childParam = (Map<String, Object>)child;
				validateControl(result, childParam, parameter);
			}
		}
	}

	/**
	 * Marks the section dirty if the current control data differs from the original data.
	 */
	public void dataChanged(TypedEvent e) {
		if (isUpdating()) return;
		
		// The controls are extracted into a fresh container, so the dirty flag reflects exactly
		// what extractData would write, compared with the setupData snapshot.
		IPropertiesContainer newData = new PropertiesContainer();
		extractData(newData);
		markDirty(!odc.equals(newData));
	}

}
