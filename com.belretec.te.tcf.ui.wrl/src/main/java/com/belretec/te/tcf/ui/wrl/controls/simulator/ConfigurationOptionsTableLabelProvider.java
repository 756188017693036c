/*
 * Supplies the cell texts of a table of ConfigurationOption rows and no images.
 */
package com.belretec.te.tcf.ui.wrl.controls.simulator;

import com.belretec.te.tcf.core.wrl.simulator.ConfigurationOption;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the configuration options table: column 0 the option name, column 1 its value.
 */
public class ConfigurationOptionsTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (!(element instanceof ConfigurationOption)) return ""; //$NON-NLS-1$
		// Any column other than 0 shows the value, so index 1 or higher gives the value.
		String text = columnIndex == 0 ? ((ConfigurationOption)element).getName() : ((ConfigurationOption)element).getValue();
		// Non-option rows and null names or values show as empty text, never null.
		return text != null ? text : ""; //$NON-NLS-1$
	}
}
