/* Stand-in for Target Explorer's directory name validator, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls.validator;

import java.io.File;

/**
 * Validates a directory name, with the attribute bits of {@link FileNameValidator}.
 */
public class DirectoryNameValidator extends FileNameValidator {

	public DirectoryNameValidator(int attributes) {
		super(attributes);
	}

	@Override
	protected boolean isKind(File file) {
		return file.isDirectory();
	}
}
