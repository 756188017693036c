/* Stand-in for Target Explorer's directory selection control, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls.file;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.tcf.te.ui.controls.validator.DirectoryNameValidator;
import org.eclipse.tcf.te.ui.controls.validator.Validator;

/**
 * Edit field for a directory name with a browse button opening a directory dialog.
 */
public class DirectorySelectionControl extends FileSelectionControl {

	/**
	 * @param parentPage The parent page or <code>null</code>.
	 */
	public DirectorySelectionControl(IDialogPage parentPage) {
		super(parentPage);
	}

	@Override
	protected Validator doCreateEditFieldValidator() {
		return new DirectoryNameValidator((isMandatory() ? DirectoryNameValidator.ATTR_MANDATORY : 0) | DirectoryNameValidator.ATTR_MUST_EXIST);
	}

	@Override
	protected String doOpenDialog(String path) {
		DirectoryDialog dialog = new DirectoryDialog(getParentControl().getShell());
		dialog.setFilterPath(path);
		return dialog.open();
	}
}
