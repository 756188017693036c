/* Stand-in for Target Explorer's file name validator, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls.validator;

import java.io.File;

/**
 * Validates a file name. Attribute bits: 1 mandatory, 2 the file must exist, 4 it must be readable,
 * 0x80 the owning control also accepts names relative to a base it knows (see {@link #isRelative()}).
 */
public class FileNameValidator extends Validator {
	public static final int ATTR_MUST_EXIST = 2;
	public static final int ATTR_CAN_READ = 4;
	public static final int ATTR_RELATIVE = 0x80;

	public FileNameValidator(int attributes) {
		super(attributes);
	}

	/**
	 * Returns if relative names are accepted by the owning control.
	 */
	public boolean isRelative() {
		return isAttribute(ATTR_RELATIVE);
	}

	/**
	 * Returns if the existing file has the wanted kind (a file, not a directory).
	 */
	protected boolean isKind(File file) {
		return file.isFile();
	}

	@Override
	public boolean isValid(String text) {
		Boolean empty = checkEmpty(text, "FileNameValidator_Information_MissingValue"); //$NON-NLS-1$
		if (empty != null) return empty.booleanValue();
		File file = new File(text.trim());
		if (isAttribute(ATTR_MUST_EXIST) && !file.exists()) {
			setMessage("FileNameValidator_Error_MustExist", "\"" + text.trim() + "\" does not exist.", ERROR); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return false;
		}
		if (file.exists() && !isKind(file)) {
			setMessage("FileNameValidator_Error_WrongKind", "\"" + text.trim() + "\" has the wrong type.", ERROR); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return false;
		}
		if (isAttribute(ATTR_CAN_READ) && file.exists() && !file.canRead()) {
			setMessage("FileNameValidator_Error_CanRead", "\"" + text.trim() + "\" cannot be read.", ERROR); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return false;
		}
		return true;
	}
}
