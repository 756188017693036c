package com.belretec.te.tcf.ui.wrl.controls.simulator;

import com.belretec.te.tcf.ui.wrl.nls.Messages;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;

/** 
 * Directory path cell editor to be used by the configuration options.
 */
public class DirectoryPathCellEditor extends DialogCellEditor {	
	
	/**
	 * Constructor.
	 *
	 * @param parent Parent control for this cell editor. Should not be <code>null</code>.
	 */
	public DirectoryPathCellEditor(Composite parent) {
		super(parent);
	}

	/**
	 * Creates and configures a directory dialog. 
	 * 
	 * @param cellEditorWindow The cell editor window for which the 
	 *        directory dialog should be created.
	 * @return The configured, not yet opened directory dialog.
	 */
	protected DirectoryDialog doOpenDirectoryDialog(Control cellEditorWindow) {
		// Create the dialog
        DirectoryDialog dialog= new DirectoryDialog(cellEditorWindow.getShell(), SWT.OPEN);
        // Set the description text
        dialog.setText(Messages.DirectorySelectionControl_title);
        // Update the filter path of the dialog
        Object currentValue = getValue();
        // Only a String value seeds the filter path. Otherwise the dialog keeps its default
        // location.
        if (currentValue instanceof String) {
        	  IPath currentPath = new Path((String)currentValue);
        	  // An existing directory opens the dialog in itself.
        	  if (currentPath.toFile().isDirectory()) {
        		  dialog.setFilterPath(currentPath.toOSString());
        	  } else if (currentPath.toFile().isFile()) {
        		  // An existing file opens the dialog in its parent, e.g. "/a/b/c.txt" gives
        		  // "/a/b".
        		  dialog.setFilterPath(currentPath.removeLastSegments(1).toOSString());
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
		// Open the directory dialog
        DirectoryDialog dialog = doOpenDirectoryDialog(cellEditorWindow);
        // The check lets an override of doOpenDirectoryDialog return no dialog.
        if (dialog != null) {
        	// open returns null when cancelled, and that null is returned as the result.
        	selectedPath = dialog.open();
        }
        // Return the path
        return selectedPath;
	}
}
