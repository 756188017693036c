package com.belretec.te.tcf.ui.wrl.controls.simulator;

import com.belretec.te.tcf.core.wrl.simulator.ConfigurationOption;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

/**
 * Table cell modifier implementation for the configuration options
 */
public class ConfigurationOptionsTableCellModifier implements ICellModifier {

	// Reference to the parent containing this control.
	private final ConfigurationOptionsControl fParent;

	/**
	 * Constructor.
	 *
	 * @param parent Reference to the parent. Cannot be <code>null</code>.
	 */
	public ConfigurationOptionsTableCellModifier(ConfigurationOptionsControl parent) {
		super();
		assert parent != null;
		fParent = parent;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICellModifier#canModify(java.lang.Object, java.lang.String)
	 */
	@Override
	public boolean canModify(Object element, String property) {
		// Only enabled for the "Value" column of ConfigurationOption items
		if (element instanceof ConfigurationOption && "Value".equals(property)) { //$NON-NLS-1$
			// Only the Value column of option rows is editable.
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICellModifier#getValue(java.lang.Object, java.lang.String)
	 */
	@Override
	public Object getValue(Object element, String property) {
		// Can only handle ConfigurationOption items
		if (element instanceof ConfigurationOption && "Value".equals(property)) { //$NON-NLS-1$
			ConfigurationOption item = (ConfigurationOption)element;
			// Get the value
			String value = item.getValue();
			// Return in case of a combo cell editor the index of the current value in the list
			if (ConfigurationOptionsControl.CHOICE_CELL_EDITOR.equalsIgnoreCase(item.getType())) {
				// Choice editors work with indices. An unmatched value maps to 0, as in
				// onSelectionChanged, so the shown item and the edit value agree.
				int index = ConfigurationOptionsControl.indexOf(item.getDefaultValues(), value);
				if (index == -1) {
					index = 0;
				}
				return Integer.valueOf(index);
			}
			return value;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICellModifier#modify(java.lang.Object, java.lang.String, java.lang.Object)
	 */
	@Override
	public void modify(Object element, String property, Object value) {
		// Can only handle ConfigurationOption items
		if (element instanceof TableItem && ((TableItem)element).getData() instanceof ConfigurationOption &&
			"Value".equals(property)) { //$NON-NLS-1$
			// Update the corresponding item
			ConfigurationOption item = (ConfigurationOption)((TableItem)element).getData();
			// The viewer passes the TableItem, not the option. An unchanged string is not written
			// back.
			if (value instanceof String && !value.equals(item.getValue())) {
				// Update the value of the item
				item.setValue((String)value);
			} else if (value instanceof Integer && ConfigurationOptionsControl.CHOICE_CELL_EDITOR.equalsIgnoreCase(item.getType())) {
				int index = ((Integer)value);
				// An index of -1 means nothing was picked and leaves the value as it was.
				if (index != -1) {
					// Update the value of the item with the indexed item
					item.setValue(item.getDefaultValues()[index]);
				}
			}

			// Check if the parent has a TableViewer instance.
			if (fParent.getViewer() != null) {
				// Force a refresh of the elements in the table
				fParent.getViewer().refresh(item, true);
			}
		}
	}
}
