/* Stand-in for Target Explorer's file selection control, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls.file;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.ui.controls.BaseEditBrowseTextControl;
import org.eclipse.tcf.te.ui.controls.validator.FileNameValidator;
import org.eclipse.tcf.te.ui.controls.validator.Validator;

/**
 * Edit field for a file name with a browse button opening a file dialog. The value is exchanged
 * with a properties container under {@link #getPropertiesKey()}.
 */
public class FileSelectionControl extends BaseEditBrowseTextControl {

	/**
	 * @param parentPage The parent page or <code>null</code>.
	 */
	public FileSelectionControl(IDialogPage parentPage) {
		super(parentPage);
	}

	/**
	 * Returns if a value must be entered.
	 */
	protected boolean isMandatory() {
		return false;
	}

	/**
	 * Returns the key of the value in the properties container.
	 */
	protected String getPropertiesKey() {
		return null;
	}

	@Override
	protected Validator doCreateEditFieldValidator() {
		return new FileNameValidator((isMandatory() ? FileNameValidator.ATTR_MANDATORY : 0) | FileNameValidator.ATTR_MUST_EXIST);
	}

	@Override
	protected void onButtonControlSelected() {
		String selected = doOpenDialog(doGetSelectedFile());
		if (selected != null) doApplyElementFromDialogControl(selected);
	}

	/**
	 * Opens the browse dialog at the given path and returns the chosen path or <code>null</code>.
	 */
	protected String doOpenDialog(String path) {
		FileDialog dialog = new FileDialog(getParentControl().getShell(), SWT.OPEN);
		dialog.setFileName(path);
		return dialog.open();
	}

	/**
	 * Puts the element chosen in the browse dialog into the edit field.
	 */
	public void doApplyElementFromDialogControl(String selectedElement) {
		setEditFieldControlText(selectedElement != null ? selectedElement : ""); //$NON-NLS-1$
	}

	/**
	 * Returns the file named by the edit field.
	 */
	public String doGetSelectedFile() {
		return getEditFieldControlText();
	}

	public void setupData(IPropertiesContainer data) {
		doApplyElementFromDialogControl(data.getStringProperty(getPropertiesKey()));
	}

	public void extractData(IPropertiesContainer data) {
		String file = doGetSelectedFile();
		data.setProperty(getPropertiesKey(), file != null && file.trim().length() > 0 ? file.trim() : null);
	}

	/**
	 * Returns if the edit field differs from the value in the given container.
	 */
	public boolean checkDataChanged(IPropertiesContainer data) {
		String file = doGetSelectedFile();
		String old = data.getStringProperty(getPropertiesKey());
		return !(file != null ? file.trim() : "").equals(old != null ? old.trim() : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
