/*
 * Lets the user pick a kernel image as a file or a build target, keeping the edit field in
 * workspace-relative form and converting it to an absolute OS path on read. The validator checks
 * the raw text first and falls back to the absolute form. Dialog selections are written back in
 * relative form, and their absolute path is added to the top of the combo history. Build targets
 * are accepted only from "PlatformProject" projects and only when named vmlinux.
 */
package com.belretec.te.tcf.ui.wrl.controls;

import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.te.tcf.core.utils.PathUtils;
import com.belretec.te.tcf.ui.controls.FileOrBuildTargetSelectionControl;
import com.belretec.te.tcf.ui.wrl.nls.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.tcf.te.ui.controls.validator.FileNameValidator;
import org.eclipse.tcf.te.ui.controls.validator.Validator;

/**
 * Kernel file control implementation.
 *
 */
public class KernelFileControl extends FileOrBuildTargetSelectionControl {

	/**
	 * Constructor.
	 *
	 * @param parentPage The parent page.
	 */
	public KernelFileControl(IDialogPage parentPage) {
		super(parentPage);
		setEditFieldLabel(Messages.KernelFileControl_label);
	}

	@Override
	protected boolean isMandatory() {
		return true;
	}

	@Override
	protected Validator doCreateEditFieldValidator() {
		// Because isMandatory always returns true here, an empty field fails validation.
		return new FileNameValidator((isMandatory() ? FileNameValidator.ATTR_MANDATORY : 0) | FileNameValidator.ATTR_RELATIVE | FileNameValidator.ATTR_MUST_EXIST | FileNameValidator.ATTR_CAN_READ){
			@Override
			public boolean isValid(String newFile) {
				boolean result = super.isValid(newFile);
				// A relative path that fails as typed is retried in its absolute workspace form;
				// blank text is not retried, so the mandatory check still rejects it.
				if (!result && isRelative() && newFile.trim().length()> 0) {
					result = super.isValid(doGetSelectedFile());
				}
				return result;
			}
		};
	}

	@Override
	public String doGetSelectedFile() {
		String val = getEditFieldControlText();
		// Null or blank text is returned unchanged, so callers may receive null or whitespace.
		if (val != null && val.trim().length() > 0 ) {
			val = PathUtils.getAbsoluteWorkspacePath(new Path(val)).toOSString();
		}
		return val;
	}

	@Override
	public void doApplyElementFromDialogControl(String selectedElement) {
		if (selectedElement != null) {
			selectedElement = PathUtils.getRelativWorkspacePath(new Path(selectedElement)).toOSString();
		}
		setEditFieldControlText(selectedElement != null ? selectedElement.trim() : ""); //$NON-NLS-1$

		String file = doGetSelectedFile();
		if (file != null && file.trim().length() > 0) {
			// The history holds absolute paths, and an entry already present is not added twice.
			if (((Combo)getEditFieldControl()).indexOf(file) < 0) {
				((Combo)getEditFieldControl()).add(file, 0);
			}
		}
	}

	@Override
	protected boolean isValidProject(IProject project) {

		// project must be a platform project
		return "PlatformProject" //$NON-NLS-1$
				.equals(WRProjectPropertyManager.getInstance().getProjectType(
						project));

	}

	@Override
	protected boolean isValidBuildTarget(IPath absolutePath) {
		// the build target must be vmlinux file
		return absolutePath.lastSegment().equalsIgnoreCase("vmlinux"); //$NON-NLS-1$
	}

}
