package com.belretec.te.tcf.ui.wrl.controls.simulator;

import com.belretec.te.tcf.ui.wrl.nls.Messages;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;

/** 
 * File path cell editor to be used by the configuration options.
 */
public class FilePathCellEditor extends DialogCellEditor {	
	
	/**
	 * Constructor.
	 *
	 * @param parent Parent control for this cell editor. Should not be <code>null</code>.
	 */
	public FilePathCellEditor(Composite parent) {
		super(parent);
	}

	/**
	 * Creates and configures a file dialog. 
	 * 
	 * @param cellEditorWindow The cell editor window for which the 
	 *        file dialog should be created.
	 * @return The configured, not yet opened file dialog.
	 */
	protected FileDialog doOpenFileDialog(Control cellEditorWindow) {
		// Create the dialog
        FileDialog dialog= new FileDialog(cellEditorWindow.getShell(), SWT.OPEN);
        // Set the description text
        dialog.setText(Messages.FileSelectionControl_title_open);
        // Update the filter path of the dialog
        Object currentValue = getValue();
        // Only a String value seeds the dialog. Otherwise it keeps its default location.
        if (currentValue instanceof String) {
        	  IPath currentPath = new Path((String)currentValue);
        	  if (currentPath.toFile().isDirectory()) {
        		  // An existing directory opens the dialog in itself.
        		  dialog.setFilterPath(currentPath.toOSString());
        	  } else if (currentPath.toFile().isFile()) {
        		  // An existing file opens the dialog in its parent folder.
        		  dialog.setFilterPath(currentPath.removeLastSegments(1).toOSString());
        		  // The existing file is preselected, e.g. "/a/b/c.txt" gives filter "/a/b" and
        		  // name "c.txt".
        		  dialog.setFileName(currentPath.lastSegment().toString());
        	  } else {
        		  // A path that does not exist is passed through unchanged.
        		  dialog.setFilterPath(currentPath.toOSString());
        	  }
        }
        
        // Return the dialog
        return dialog;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.DialogCellEditor#openDialogBox(org.eclipse.swt.widgets.Control)
	 */
	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		String selectedPath = null;
		// Open the file dialog
        FileDialog dialog = doOpenFileDialog(cellEditorWindow);
        // The check lets an override of doOpenFileDialog return no dialog.
        if (dialog != null) {
        	// open returns null when cancelled, and that null is returned as the result.
        	selectedPath = dialog.open();
        }
        // Return the path
        return selectedPath;
	}
}
