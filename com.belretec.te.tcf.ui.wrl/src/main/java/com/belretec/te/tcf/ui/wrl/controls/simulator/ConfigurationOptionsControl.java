package com.belretec.te.tcf.ui.wrl.controls.simulator;

import com.belretec.te.tcf.core.wrl.simulator.ConfigurationElement;
import com.belretec.te.tcf.core.wrl.simulator.ConfigurationOption;
import com.belretec.te.tcf.ui.wrl.nls.Messages;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tcf.te.ui.controls.BaseDialogPageControl;
import org.eclipse.tcf.te.ui.controls.validator.DoubleNumberVerifyListener;
import org.eclipse.tcf.te.ui.controls.validator.NumberVerifyListener;
import org.eclipse.tcf.te.ui.swt.SWTControlUtil;

/**
 * Configuration options control implementation.
 * <p>
 * Used to present the list of the configuration options provided by a supplied configuration
 * object. The list of configuration options can be updated using
 * {@link #setConfigElement(ConfigurationElement)}.
 */
public class ConfigurationOptionsControl extends BaseDialogPageControl {
	// The TableViewer to handle the list of configuration options.
	private TableViewer fViewer;
	// Own TableViewer which blocks editor activation while the control is disabled
	// and keeps the selection in sync with the cell being edited.
	protected class ConfigurationOptionsControlTableViewer extends TableViewer {
		/**
		 * Constructor.
		 *
		 * @param parent
		 * @param style
		 */
		public ConfigurationOptionsControlTableViewer(Composite parent, int style) {
			super(parent, style);
		}

		/**
		 * Constructor.
		 *
		 * @param parent
		 */
		public ConfigurationOptionsControlTableViewer(Composite parent) {
			super(parent);
		}

		/**
		 * Constructor.
		 *
		 * @param table
		 */
		public ConfigurationOptionsControlTableViewer(Table table) {
			super(table);
		}

		@Override
		protected void triggerEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
			// If the control is disabled, we will break out.
			if (!isEnabled()) {
				event.cancel = true;
				// Returning without calling super keeps any cell editor from activating while the
				// control is disabled.
				return;
			}
			// If the source of this event comes from the mouse selection,
			// ensure that you force the table entry to get selected.
			// We need to be sure, that the context menu gets populated
			// correctly regarding to the selected table entry.
			if (event.getSource() instanceof ViewerCell) {
				ViewerCell cell = (ViewerCell) event.getSource();
				if (cell.getItem() instanceof TableItem) {
					TableItem item = (TableItem) cell.getItem();
					if (item.getData() instanceof ConfigurationOption) {
						// Selecting the option before the editor activates makes
						// onSelectionChanged put the editor for that option's type into the Value
						// column and update the description text.
						onSelectionChanged(new StructuredSelection(item.getData()));
					}
				}
			}
			// Run the default operation
			super.triggerEditorActivationEvent(event);
		}
	}

	// Static constant to define the table column name.
	private static final String[] fcTableColProperties = new String[] { "Name", "Value" };//$NON-NLS-1$ //$NON-NLS-2$

	// The editors for the configuration options.
	private CellEditor[] fCellEditors;
	// The cell editor cache keeps track of created cell editors
	// for further reuse.
	private final Map<String, CellEditor> fCellEditorCache = new TreeMap<String, CellEditor>(String.CASE_INSENSITIVE_ORDER);

	// Reference to the configuration element to be used for loading
	// configuration options. This reference is owned by the caller.
	private ConfigurationElement fConfigElement = null;

	/**
	 * These keys index fCellEditorCache and are compared with ConfigurationOption.getType(), ignoring case. The
	 * cell modifier also compares against CHOICE_CELL_EDITOR, so a renamed key must match the
	 * option types.
	 */
	static final String STRING_CELL_EDITOR    = "String"; //$NON-NLS-1$
	static final String LONG_CELL_EDITOR      = "Long"; //$NON-NLS-1$
	static final String DOUBLE_CELL_EDITOR    = "Double"; //$NON-NLS-1$
	static final String FILE_CELL_EDITOR      = "File"; //$NON-NLS-1$
	static final String DIRECTORY_CELL_EDITOR = "Directory"; //$NON-NLS-1$
	static final String CHOICE_CELL_EDITOR    = "Choice"; //$NON-NLS-1$

	/**
	 * Constructor.
	 *
	 * @param parentPage The dialog page this control is located on.
	 *
	 */
	public ConfigurationOptionsControl(IDialogPage parentPage) {
		super(parentPage);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.controls.BaseDialogPageControl#dispose()
	 */
	@Override
	public void dispose() {
		// With the array cleared, onSelectionChanged no longer swaps cell editors after disposal.
		fCellEditors = null;
		super.dispose();
	}

	/**
	 * Returns the table viewer.
	 *
	 * @return The Tableviewer reference.
	 */
	public final TableViewer getViewer() {
		return fViewer;
	}

	// The Description text widget.
	private Text fDescription;

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.controls.BaseDialogPageControl#setupPanel(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void setupPanel(Composite parent) {
		super.setupPanel(parent);

		// Define the main control panel.
		Group panel = new Group(parent, SWT.NONE);
		panel.setText(Messages.ConfigurationOptionsControl_label);
		// Set the grid layout.
		GridLayout gl = new GridLayout();
		panel.setLayout(gl);
		// Set the layout data for the panel.
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create the table viewer where the names of the configuration
		// options will be displayed.
		fViewer = new ConfigurationOptionsControlTableViewer(panel, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// Get the table widget
		Table table = fViewer.getTable();

		// Add Name column
		TableColumn column = null;
		// Column order must match fcTableColProperties and the editor array: index 0 is Name,
		// index 1 is Value.
		column = new TableColumn(table, SWT.LEFT);
		column.setText(Messages.ConfigurationOptionsControl_TableColumn_Name);
		// Add Value column
		column = new TableColumn(table, SWT.LEFT);
		column.setText(Messages.ConfigurationOptionsControl_TableColumn_Value);
		// Set the table layout
		TableLayout tableLayout = new TableLayout();
		// Fixed widths in column order: 300 px for Name, 225 px for Value.
		tableLayout.addColumnData(new ColumnPixelData(300));
		tableLayout.addColumnData(new ColumnPixelData(225));
		table.setLayout(tableLayout);
		// Define the grid data for the table.
		GridData layoutData = new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_BEGINNING);
		// The table's preferred height is ten text rows.
		layoutData.heightHint = SWTControlUtil.convertHeightInCharsToPixels(table, 10);
		table.setLayoutData(layoutData);
		// Enable header and drawing of lines.
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Add selection listener
		fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				onSelectionChanged(event.getSelection());
			}
		});

		// Set the content provider. The content provider is assumed to be
		// stateless and can therefore be instantiated just once.
		fViewer.setContentProvider(new ConfigurationOptionsTableContentProvider());
		// Set the label provider. The label provider is assumed to be
		// stateless and can therefore be instantiated just once.
		fViewer.setLabelProvider(new ConfigurationOptionsTableLabelProvider());

		// Update the content
		fViewer.setInput(getConfigurationElement());

		// Set the cell editors
		// Set viewer input before creating the cell editors -> combo cell editors
		// may need input, too
		fCellEditors = createAndConfigureCellEditors(table);
		// onSelectionChanged switches the Value column's editor for each option type by replacing
		// element 1 of this array, so this must be the array handed to the viewer.
		fViewer.setCellEditors(fCellEditors);

		// Set the cell modifier
		// With the two column names, the TableViewer knows which modifier and editor should be
		// used for which column. This lookup is done in the CellModifier on the basis of column names.
		fViewer.setCellModifier(new ConfigurationOptionsTableCellModifier(this));

		// Assign the column properties
		fViewer.setColumnProperties(fcTableColProperties);

		// Define the panel of the configuration option description
		Composite descriptionPanel = new Composite(panel, SWT.NONE);
		// Set the grid layout
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		descriptionPanel.setLayout(layout);
		// Define the layout data for the description panel
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		// The description area's preferred height is seven text rows.
		layoutData.heightHint = SWTControlUtil.convertHeightInCharsToPixels(descriptionPanel, 7);
		descriptionPanel.setLayoutData(layoutData);

		// Add the label for the description of the selected configuration option
		Label label = new Label(descriptionPanel, SWT.HORIZONTAL);
		label.setText(Messages.ConfigurationOptionsControl_Description_label);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Add the description text control -> the selected configuration option.
		fDescription = new Text(descriptionPanel, SWT.READ_ONLY | SWT.WRAP | SWT.BORDER);
		fDescription.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	/**
	 * Called whenever the selection in the table changes.
	 *
	 * @param selection The new element selection.
	 */
	protected void onSelectionChanged(ISelection selection) {
		// Get the selection if it is a structured selection.
		if (selection instanceof IStructuredSelection && ((IStructuredSelection)selection).getFirstElement() instanceof ConfigurationOption) {
			// Update the description of the configuration option
			ConfigurationOption item = (ConfigurationOption)((IStructuredSelection)selection).getFirstElement();
			// A null description is shown as empty text.
			SWTControlUtil.setText(fDescription, item.getDescription() != null ? item.getDescription() : ""); //$NON-NLS-1$
			// Update the cell editor if available
			if (fCellEditors != null && fCellEditors.length > 1) {
				// Ask cache for matching cell editor for this type
				CellEditor cellEditor = fCellEditorCache.get(item.getType());
				// A type with no cached editor, including a null type, falls back to the plain
				// string editor.
				if (cellEditor == null) {
					// Use defaulting to STRING_CELL_EDITOR
					cellEditor = fCellEditorCache.get(STRING_CELL_EDITOR);
				}
				// initializeCellEditorCache always stores the string editor, so this holds once
				// setupPanel has run.
				assert cellEditor != null;
				// Set the values to the cell edit, as required.
				if (cellEditor instanceof ComboBoxCellEditor) {
					// One combo editor is shared by all choice options, so its items are reloaded
					// from the selected option on every selection.
					ComboBoxCellEditor comboCellEditor = ((ComboBoxCellEditor)cellEditor);
					// Set the available items
					comboCellEditor.setItems(item.getDefaultValues());
					// Set the current selection index of the combo cell editor
					int index = indexOf(comboCellEditor.getItems(), item.getValue());
					// A value not among the default values shows the first item, matching the
					// index the cell modifier reports for the same case.
					if (index == -1) {
						index = 0;
					}
					comboCellEditor.setValue(index);
				}
				// Update the value column's registered cell editor
				fCellEditors[1] = cellEditor;
			}
		}
	}

	/**
	 * Return the first entry index with the specified matching
	 * string.
	 *
	 * @param list The string list. Cannot be <code>null</code>.
	 * @param value The string entry to be checked. Cannot be <code>null</code>.
	 *
	 * @return The first entry index or <code>-1</code>.
	 */
	final static int indexOf(String[] list, String value) {
		// The loop stops at the first match, e.g. {"a","b","a"} with "a" gives 0. No match gives
		// -1.
		assert (list != null && value != null);
		// Initialize
		int index = -1;
		for (int i = 0; i < list.length && index == -1; i++) {
			if (value.equals(list[i])) {
				index = i;
			}
		}

		return index;
	}

	/**
	 * Create and configure the cell editors.
	 * The returned array will have one element per column. For table column layout see {@link #fcTableColProperties}.
	 *
	 * @param table The table widget the cell editors get applied to.
	 *
	 * @return An array with the cell editors. Never <code>null</code>.
	 */
	protected CellEditor[] createAndConfigureCellEditors(Table table) {
		// The cache must be filled first because element 1 comes from it. The Name editor never
		// activates, since the cell modifier only allows the Value column.
		assert (table != null);
		// Initialize the cell editor cache.
		initializeCellEditorCache(table);

		// Link the cell editors to the Edit tag definitions
		CellEditor[] editors = new CellEditor[2];
		// Define the Name as text cell editor
		editors[0] = new TextCellEditor(table);
		// Defines the Value as text cell editor
		editors[1] = fCellEditorCache.get(STRING_CELL_EDITOR);

		// Return the array
		return editors;
	}

	// Shared empty item list for the choice cell editor.
	private static final String[] NO_ITEMS = new String[0];
	/**
	 * Initializes the cell editor cache.
	 *
	 * @param table The table widget the cell editors get applied to. Cannot be <code>null</code>.
	 */
	private void initializeCellEditorCache(Table table) {
		// One editor per type is shared by every option of that type.
		assert (table != null);
		// String input
		CellEditor editor = new TextCellEditor(table);
		fCellEditorCache.put(STRING_CELL_EDITOR, editor);
		// Long input
		editor = new TextCellEditor(table);
		// The verify listeners limit typing to numbers. They are attached only if the editor's
		// control is a Text.
		if (editor.getControl() instanceof Text) {
			Text text = (Text) editor.getControl();
			text.addVerifyListener(new NumberVerifyListener());
		}
		fCellEditorCache.put(LONG_CELL_EDITOR, editor);
		// Double input
		editor = new TextCellEditor(table);
		if (editor.getControl() instanceof Text) {
			Text text = (Text) editor.getControl();
			text.addVerifyListener(new DoubleNumberVerifyListener());
		}
		fCellEditorCache.put(DOUBLE_CELL_EDITOR, editor);
		// File dialog
		FilePathCellEditor fileEditor = new FilePathCellEditor(table);
		fCellEditorCache.put(FILE_CELL_EDITOR, fileEditor);
		// Directory dialog
		DirectoryPathCellEditor directoryEditor = new DirectoryPathCellEditor(table);
		fCellEditorCache.put(DIRECTORY_CELL_EDITOR, directoryEditor);
		// Choice input
		ComboBoxCellEditor choiceEditor = new ComboBoxCellEditor(table, NO_ITEMS, SWT.READ_ONLY);
		fCellEditorCache.put(CHOICE_CELL_EDITOR, choiceEditor);
	}

	/**
	 * Sets the configuration element to be used by the configuration option frame.
	 * This reference to the configuration element is owned by the one who instantiated
	 * the configuration options control.
	 *
	 * @param element The configuration element to be used by the control. May be <code>null</code>.
	 */
	public void setConfigElement(ConfigurationElement element) {
		// Apply the configuration element
		fConfigElement = element;
		// If the viewer is already created, update the view
		if (getViewer() != null) {
			// A null element gives an empty table, because the content provider returns no
			// elements for it.
			getViewer().setInput(getConfigurationElement());
		}
	}

	/**
	 * Get the configuration element to be used.
	 *
	 * @return The configuration element. May be <code>null</code>.
	 */
	public ConfigurationElement getConfigurationElement() {
		return fConfigElement;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.controls.BaseDialogPageControl#isValid()
	 */
	@Override
	public boolean isValid() {
		if (fConfigElement != null) {
			return super.isValid();
		} else {
			// Without a configuration element the control is invalid, and the base checks are not
			// run.
			setMessage(Messages.ConfigurationOptionsControl_error_missingConfiguration, IMessageProvider.ERROR);
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.controls.BaseDialogPageControl#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
}
