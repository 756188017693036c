package com.belretec.te.tcf.ui.controls.nat;

import com.belretec.te.tcf.core.nat.NetworkPortTranslationEntry;
import com.belretec.te.tcf.ui.nls.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.tcf.te.ui.controls.BaseDialogPageControl;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;
import org.eclipse.tcf.te.ui.swt.SWTControlUtil;
import org.eclipse.ui.PlatformUI;

/**
 * Control implementation to manage for a set of port translation entries.
 */
public class NetworkPortTranslationControl extends BaseDialogPageControl {
	// The column headers and bind them to the entry
	// keys:
	//   0 : Translation Name
	//   1 : Protocol/Records
	//   2 : Remote Port
	//   3 : Local Port
	private static final String[] COLUMN_NAMES = { "NAME", "PROTOCOL", "REMOTE", "LOCAL" };  //$NON-NLS-1$

	// The table control with it's columns
	// and labels.
	protected Table table;
	protected TableViewer tableViewer;

	// The buttons of the button bar.
	private Button addButton;
	private Button editButton;
	private Button removeButton;

	// The read-only flag.
	private boolean readOnly = false;

	// Flag to indicate if this section in editable or not
	private boolean editable = true;

	// The list of entries displayed
	private final List<NetworkPortTranslationEntry> entries = new ArrayList<NetworkPortTranslationEntry>();

	/**
	 * Constructor.
	 */
	public NetworkPortTranslationControl(boolean editable) {
		super();
		// Read by setupPanel and setupTableControl, so it must be set before the panel is built.
		// When false, no buttons or edit listeners are ever created.
		this.editable = editable;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.controls.BaseDialogPageControl#dispose()
	 */
	@Override
	public void dispose() {
		// The parent is disposed first. Nulling the table and viewer afterwards turns later
		// refresh and updateButtons calls into no-ops.
		super.dispose();

		// Dispose allocated resources.
		entries.clear();
		table = null;
		tableViewer = null;
	}

	/**
	 * Removes all entries from the entries list.
	 */
	protected final void removeAll() {
		// Clear the entries
		entries.clear();
		refresh(true);
	}

	/**
	 * Adds the given entry to the entries list, unless the list
	 * already contains an equal entry.
	 *
	 * @param entry The entry. Must not be <code>null</code>.
	 */
	protected final void add(NetworkPortTranslationEntry entry) {
		assert entry != null;
		// Duplicates are detected with equals, so an entry equal to an existing one is silently
		// dropped.
		if (!entries.contains(entry)) {
			entries.add(entry);
		}
	}

	/**
	 * Removes the entry from the list.
	 *
	 * @param entry The entry. Must not be <code>null</code>.
	 */
	protected final void remove(NetworkPortTranslationEntry entry) {
		assert entry != null;
		entries.remove(entry);
	}

	/**
	 * Returns the current entries.
	 *
	 * @return The array of entries or an empty array, but never <code>null</code>.
	 */
	public final NetworkPortTranslationEntry[] getEntries() {
		// Returns a new array, so changes to it do not reach the displayed list.
		return entries.toArray(new NetworkPortTranslationEntry[entries.size()]);
	}

	/**
	 * Sets the current entries.
	 *
	 * @param entries The entries or <code>null</code>.
	 */
	public final void setEntries(NetworkPortTranslationEntry[] entries) {
		this.entries.clear();
		// Null and empty input both leave the list empty. A non-empty array is copied element by
		// element, so later changes to the array are not seen.
		if (entries != null && entries.length > 0) {
			this.entries.addAll(Arrays.asList(entries));
		}
		refresh(true);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.controls.BaseDialogPageControl#setupPanel(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void setupPanel(Composite parent) {
		super.setupPanel(parent);

		// {parent} : Two column grid

		Composite controlPanel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0; layout.marginWidth = 0;
		controlPanel.setLayout(layout);
		controlPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setupTableControl(controlPanel);
		// The button bar is the grid's second column. A read-only control gets only the table,
		// which spans one column of the two-column grid.
		if (editable) setupButtonsBar(controlPanel);

		// Now, apply the dialog font to all child controls of the
		// control panel.
		Dialog.applyDialogFont(controlPanel);

		// Finally update the button enablement
		updateButtons();
	}

	/**
	 * Creates the table control.
	 *
	 * @param parent The parent composite. Must not be <code>null</code>.
	 */
	protected void setupTableControl(Composite parent) {
		assert parent != null;

		// {parent} : Two column grid

		Composite panel = new Composite(parent, 16);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0; layout.marginWidth = 0;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Configure the control
		// 1. The table columns
		table = doCreateTable(panel);
		assert table != null;
		// Columns are created before the table layout is applied, because the layout's column data
		// is matched to existing columns by index.
		doCreateTableColumns(table);
		doConfigureTable(table);
		// The table-level listener only handles double clicks on empty space. Double clicks on
		// rows reach the viewer's listener below.
		if (editable) table.addMouseListener(doCreateTableMouseListener(table));

		// 2. The table viewer
		tableViewer = doCreateTableViewer(table);
		// The viewer wraps the already configured table, so the columns exist before its content
		// and label providers are set.
		assert tableViewer != null;
		doConfigureTableViewer(tableViewer);
		if (editable) {
			tableViewer.addSelectionChangedListener(doCreateTableViewerSelectionListener());
			tableViewer.addDoubleClickListener(doCreateTableViewerDoubleClickListener());
		}
	}

	/**
	 * Creates the table control.
	 *
	 * @param parent The parent composite. Must not be <code>null</code>.
	 */
	protected Table doCreateTable(Composite parent) {
		assert parent != null;
		return new Table(parent, doGetTableStyles());
	}

	/**
	 * Returns the flags used for the creation of the table SWT control.
	 *
	 * @return The flags used for the creation of the table SWT control.
	 */
	protected int doGetTableStyles() {
		return SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER;
	}

	/**
	 * Creates the columns of the given table control.
	 *
	 * @param table The table. Must not be <code>null</code>.
	 */
	protected void doCreateTableColumns(Table table) {
		assert table != null;

		TableColumn col;

		// Create the columns
		col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.NetworkPortTranslationControl_Name_label);
		col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.NetworkPortTranslationControl_Protocol_label);
		col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.NetworkPortTranslationControl_Remote_label);
		col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.NetworkPortTranslationControl_Local_label);
	}

	/**
	 * Configure the given table control.
	 *
	 * @param table The table. Must not be <code>null</code>.
	 */
	protected void doConfigureTable(Table table) {
		assert table != null;

		TableLayout layout = doCreateTableLayout(table);
		table.setLayout(layout);

		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Asks for a height of about ten text rows in the table's font. The grid may still grow
		// it.
		layoutData.heightHint = SWTControlUtil.convertHeightInCharsToPixels(table, 10);
		table.setLayoutData(layoutData);

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	/**
	 * Create the layout for the table control.
	 *
	 * @param table The table. Must not be <code>null</code>.
	 *
	 * @return The table layout. Must not be <code>null</code>.
	 */
	protected TableLayout doCreateTableLayout(Table table) {
		assert table != null;

		TableLayout layout = new TableLayout();
		// One weight per column, in column order: name, protocol, remote, local. The weights total
		// 110, so the name column gets 30/110 of the width, about 27%, and protocol about 18%.
		layout.addColumnData(new ColumnWeightData(30, true));
		layout.addColumnData(new ColumnWeightData(20, true));
		layout.addColumnData(new ColumnWeightData(30, true));
		layout.addColumnData(new ColumnWeightData(30, true));

		return layout;
	}

	/**
	 * Creates a mouse listener that opens the add dialog
	 * when the empty area of the table is double clicked.
	 *
	 * @return The mouse listener. Must not be <code>null</code>.
	 */
	protected MouseListener doCreateTableMouseListener(final Table table) {
		return new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (!isReadOnly() && table != null && !table.isDisposed()) {
					// getItem returns null when the point lies below the last row, which is how an
					// empty-area click is told apart from a row click.
					TableItem item = table.getItem(new Point(e.x, e.y));
					if (item == null) onButtonAdd(); // If user double clicks on the empty area
				}
			}
		};
	}

	/**
	 * Creates the table viewer.
	 *
	 * @param table The table. Must not be <code>null</code>.
	 * @return The table viewer. Must not be <code>null</code>.
	 */
	protected TableViewer doCreateTableViewer(Table table) {
		assert table != null;
		return new TableViewer(table);
	}

	/**
	 * Configures the table viewer.
	 *
	 * @param tableViewer The table viewer. Must not be <code>null</code>.
	 */
	protected void doConfigureTableViewer(TableViewer tableViewer) {
		assert tableViewer != null;

		// Hash lookup finds elements through their hashCode and equals.
		tableViewer.setUseHashlookup(true);
		// The content provider must be set before setInput, because setInput asks it for the
		// elements.
		tableViewer.setContentProvider(doCreateTableViewerContentProvider());
		tableViewer.setLabelProvider(doCreateTableViewerLabelProvider());
		// The live entries list is the input. Later add and remove calls only need a refresh, not
		// a new setInput, to show up.
		tableViewer.setInput(doGetTableViewerInput());

		// Binds the four column indexes to property names in the same order as the columns created
		// above.
		tableViewer.setColumnProperties(COLUMN_NAMES);
	}

	/**
	 * Returns the content provider for the table viewer content.
	 *
	 * @return The content provider. Must not be <code>null</code>.
	 */
	protected NetworkPortTranslationContentProvider doCreateTableViewerContentProvider() {
		return new NetworkPortTranslationContentProvider();
	}

	/**
	 * Returns the label provider for the table viewer content elements.
	 *
	 * @return The label provider. Must not be <code>null</code>.
	 */
	protected NetworkPortTranslationLabelProvider doCreateTableViewerLabelProvider() {
		return new NetworkPortTranslationLabelProvider();
	}

	/**
	 * Returns the input object of the table viewer.
	 *
	 * @return The input object of the table viewer. Must not be <code>null</code>.
	 */
	protected Object doGetTableViewerInput() {
		return entries;
	}

	/**
	 * Creates the listener for selection changes within the table viewer.
	 *
	 * @return The selection change listener. Must not be <code>null</code>.
	 */
	protected ISelectionChangedListener doCreateTableViewerSelectionListener() {
		return new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtons();
			}
		};
	}

	/**
	 * Creates the listener for double click events within the table viewer.
	 *
	 * @return The double click listener. Must not be <code>null</code>.
	 */
	protected IDoubleClickListener doCreateTableViewerDoubleClickListener() {
		return new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				if (!isReadOnly() && isEnabled()) onButtonEdit();
			}
		};
	}

	/**
	 * Refresh the table viewer.
	 *
	 * @param updateLabels If <code>true</code>, the labels of the content elements
	 *                     managed by the viewer will get refreshed too.
	 */
	protected void refresh(boolean updateLabels) {
		// Skipped before setupPanel and after dispose. In both cases the list still changes, but
		// the table is not redrawn and no validation runs.
		if (tableViewer != null && table != null && !table.isDisposed()) {
			tableViewer.refresh(updateLabels);
			updateButtons();

			// Perform a general validation of the content
			if (getParentPage() instanceof IValidatingContainer) {
				((IValidatingContainer)getParentPage()).validate();
			}
		}
	}

	/**
	 * Creates the widgets of the "button bar".
	 *
	 * @param parent The parent composite. Must not be <code>null</code>.
	 */
	protected void setupButtonsBar(Composite parent) {
		// {parent} : Two column grid

		Composite panel = new Composite(parent, 16);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0; layout.marginWidth = 0;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

		addButton = doCreateAddButton(panel);
		editButton = doCreateEditButton(panel);
		removeButton = doCreateRemoveButton(panel);
	}

	/**
	 * Creates the add button.
	 *
	 * @param parent The parent composite. Must not be <code>null</code>.
	 * @return The button. Must not be <code>null</code>.
	 */
	protected Button doCreateAddButton(Composite parent) {
		assert parent != null;
		Button button = new Button(parent, SWT.NONE);
		button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		button.setText(" "+Messages.NetworkPortTranslationControl_Add_label+" "); //$NON-NLS-1$ //$NON-NLS-2$
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onButtonAdd();
			}
		});
		return button;
	}

	/**
	 * Creates the edit button.
	 *
	 * @param parent The parent composite. Must not be <code>null</code>.
	 * @return The button. Must not be <code>null</code>.
	 */
	protected Button doCreateEditButton(Composite parent) {
		assert parent != null;
		Button button = new Button(parent, SWT.NONE);
		button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		button.setText(" "+Messages.NetworkPortTranslationControl_Edit_label+" "); //$NON-NLS-1$ //$NON-NLS-2$
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onButtonEdit();
			}
		});
		return button;
	}

	/**
	 * Creates the remove button.
	 *
	 * @param parent The parent composite. Must not be <code>null</code>.
	 * @return The button. Must not be <code>null</code>.
	 */
	protected Button doCreateRemoveButton(Composite parent) {
		assert parent != null;
		Button button = new Button(parent, SWT.NONE);
		button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		button.setText(" "+Messages.NetworkPortTranslationControl_Remove_label+" "); //$NON-NLS-1$ //$NON-NLS-2$
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onButtonRemove();
			}
		});
		return button;
	}

	/**
	 * Creates the edit dialog.
	 *
	 * @param shell The parent shell. Must not be <code>null</code>.
	 * @param entry The entry to be edited
	 * @param used The list of already used entry's
	 *
	 * @return The edit dialog. Must not be <code>null</code>.
	 */
	protected NetworkPortTranslationEditDialog doCreateEditDialog(Shell shell, NetworkPortTranslationEntry entry, List<NetworkPortTranslationEntry> used) {
		return new NetworkPortTranslationEditDialog(shell, entry, used);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.controls.BaseDialogPageControl#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateButtons();
	}

	/**
	 * Update the button enable states.
	 */
	protected void updateButtons() {
		// A non-editable control has no buttons to update.
		if (!editable) return;
		if (table != null && !table.isDisposed() && isEnabled() && !isReadOnly()) {
			SWTControlUtil.setEnabled(addButton, true);
			// Edit needs exactly one selected row, while remove accepts any non-empty selection.
			SWTControlUtil.setEnabled(editButton, SWTControlUtil.getSelectionCount(table) == 1);
			SWTControlUtil.setEnabled(removeButton, SWTControlUtil.getSelectionCount(table) > 0);
		}
		else {
			SWTControlUtil.setEnabled(addButton, false);
			SWTControlUtil.setEnabled(removeButton, false);
			SWTControlUtil.setEnabled(editButton, false);
		}
	}

	/**
	 * Action performed when the edit button is pressed.
	 */
	protected void onButtonEdit() {
		if (SWTControlUtil.getSelectionCount(table) == 1) {
    		NetworkPortTranslationEntry sel = (NetworkPortTranslationEntry)((IStructuredSelection)tableViewer.getSelection()).getFirstElement();
    		// If user clicks on existing entry, then just display for editing
    		NetworkPortTranslationEditDialog dialog = doCreateEditDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), sel, entries);
    		// The dialog gets the selected entry itself, not a copy, together with the live
    		// entries list. On OK the entry has been changed in place, so it is not re-added.
    		if (dialog.open() == Window.OK) {
    			refresh(true);
    			// The entry is selected again after refresh, because the refresh re-sorts the list
    			// and may move the row.
    			tableViewer.setSelection(new StructuredSelection(sel));
    		}
 		}
	}

	/**
	 * Action performed when the add button is pressed.
	 */
	protected void onButtonAdd() {
  		// A fresh entry is handed to the dialog and reaches the list only when the dialog returns
  		// OK. Cancelling leaves the list untouched.
  		NetworkPortTranslationEntry newEntry = new NetworkPortTranslationEntry();
		NetworkPortTranslationEditDialog dialog = doCreateEditDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), newEntry, entries);
		// Display dialog for adding a record
		if (dialog.open() == Window.OK) {
			// add ignores an entry equal to one already present, so a duplicate is not listed
			// twice.
			add(newEntry); refresh(true);
			// Selects the dialog's entry after the refresh, so the selection survives the re-sort.
			tableViewer.setSelection(new StructuredSelection(dialog.getEntry()));
		}
	}

	/**
	 * Action performed when the remove button is pressed.
	 */
	protected void onButtonRemove() {
		if (SWTControlUtil.getSelectionCount(table) > 0) {
			// Every selected element is removed. Anything in the selection that is not an entry is
			// skipped.
			Iterator<?> iterator = ((IStructuredSelection)tableViewer.getSelection()).iterator();
		    while (iterator.hasNext()) {
    			Object candidate = iterator.next();
    			if (candidate instanceof NetworkPortTranslationEntry) {
    				remove((NetworkPortTranslationEntry)candidate);
    			}
    		}
		    // The table is refreshed once after all removals, rather than once for each entry.
		    refresh(true);
		}
	}

	/**
	 * Sets the read-only flag for the control.
	 *
	 * @param readOnly <code>True</code> to mark the control as read-only,
	 *            <code>false</code> to mark the control as editable.
	 */
	public void setReadOnly(boolean readOnly) {
	    this.readOnly = readOnly;
	}

	/**
     * Returns the read-only state of the control.
     *
     * @return <code>True</code> if the control is marked as read-only,
     *         <code>false</code> if not.
     */
	public boolean isReadOnly() {
		return readOnly;
	}
}
