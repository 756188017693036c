/*
 * An edit field for a file path with two buttons: the inherited file browse button and a second
 * button that opens BuildTargetSelectionDialog. The dialog's project, target and extra-entry hooks
 * are routed to this control's overridable methods of the same names, so a subclass narrows the
 * dialog by overriding them here. The field text goes through PathUtils.getAbsoluteWorkspacePath
 * when it is read to preselect a dialog entry. A chosen target goes through
 * PathUtils.getRelativWorkspacePath before it is written back to the field.
 */
package com.belretec.te.tcf.ui.controls;

import com.belretec.te.tcf.core.utils.PathUtils;
import com.belretec.te.tcf.ui.activator.UIPlugin;
import com.belretec.te.tcf.ui.nls.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.ui.controls.file.FileSelectionControl;
import org.eclipse.tcf.te.ui.controls.validator.FileNameValidator;
import org.eclipse.tcf.te.ui.controls.validator.Validator;
import org.eclipse.tcf.te.ui.swt.SWTControlUtil;

/**
 * Edit field with browse button control implementation.
 */
public class FileOrBuildTargetSelectionControl extends FileSelectionControl
{
	// multi select flag
	private boolean fMultiSelect = false;
	// build targets button
	private Button buildTargetButton = null;

	/**
	 * Constructor.
	 * 
	 * @param parentPage
	 *        The parent dialog page or <code>null</code>.
	 */
	public FileOrBuildTargetSelectionControl(IDialogPage parentPage)
	{
		super(parentPage);
	}

	/**
	 * Constructor.
	 * 
	 * @param parentPage
	 *        The parent dialog page or <code>null</code>.
	 */
	public FileOrBuildTargetSelectionControl(IDialogPage parentPage, boolean multiSelect)
	{
		// multiSelect decides whether the dialog allows several targets, but only the first of
		// them reaches the field.
		super(parentPage);

		fMultiSelect = multiSelect;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.controls.BaseEditBrowseControl#doCreateButtonControls
	 * (org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Button doCreateButtonControl(Composite parent)
	{
		// Both buttons sit side by side in a two-column panel without margins. The inherited
		// browse button is returned, so the base control still treats it as its button.
		Composite buttonPanel = new Composite(parent, SWT.NONE);
		GridLayout buttonPanelLayout = new GridLayout(2, false);
		buttonPanelLayout.marginHeight = 0;
		buttonPanelLayout.marginWidth = 0;
		buttonPanel.setLayout(buttonPanelLayout);

		Button button = super.doCreateButtonControl(buttonPanel);
		button.setToolTipText(Messages.FileOrBuildTargetSelectionControl_file_tooltip);

		buildTargetButton = new Button(buttonPanel, SWT.NONE);
		buildTargetButton.setImage(UIPlugin.getImage("ModuleObject")); //$NON-NLS-1$
		buildTargetButton.setText(""); //$NON-NLS-1$
		buildTargetButton.setToolTipText(Messages.FileOrBuildTargetSelectionControl_buildTargets_tooltip);
		buildTargetButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onBuildTargetsButtonPressed();
			}

		});

		return button;
	}

	/**
	 * Opens the build target selection dialog and applies the selection.
	 */
	protected void onBuildTargetsButtonPressed()
	{
		BuildTargetSelectionDialog dialog = new BuildTargetSelectionDialog(getParentControl().getShell(), null) {
			@Override
			protected boolean isValidProject(IProject project)
			{
				return FileOrBuildTargetSelectionControl.this.isValidProject(project);
			}

			@Override
			protected boolean isValidBuildTarget(IPath path)
			{
				return FileOrBuildTargetSelectionControl.this.isValidBuildTarget(path);
			}

			@Override
			protected AdditionalEntry[] getAdditionalEntries()
			{
				return FileOrBuildTargetSelectionControl.this.getAdditionalEntries();
			}
		};
		dialog.setMultiSelect(fMultiSelect);
		// The current file, as absolute path, is preselected. The dialog rebuilds a Path from it to
		// find the matching node.
		dialog.setSelectedBuildTarget(doGetSelectedFile());
		// Nothing changes on Cancel. On OK, a multi-select result goes through
		// doApplyElementsFromBuildTargetSelectionDialog, and a single result goes straight to
		// doApplyElementFromDialogControl.
		if (dialog.open() == Window.OK)
		{
			if (fMultiSelect)
			{
				doApplyElementsFromBuildTargetSelectionDialog(dialog.getSelectedBuildTargets());
			}
			else
			{
				doApplyElementFromDialogControl(dialog.getSelectedBuildTarget());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.controls.BaseEditField#doCreateEditFieldValidator()
	 */
	protected Validator doCreateEditFieldValidator()
	{
		return new FileNameValidator(151);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.tcf.te.ui.controls.file.FileSelectionControl#doApplyElementFromDialogControl
	 * (java.lang.String)
	 */
	@Override
	public void doApplyElementFromDialogControl(String selectedElement)
	{
		// A null selection is passed on as null. When no relative path results, the field is set
		// to the empty string rather than left unchanged.
		IPath relativePath = PathUtils.getRelativWorkspacePath(selectedElement != null ? new Path(selectedElement) : null);
		super.doApplyElementFromDialogControl(relativePath != null ? relativePath.toOSString() : ""); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.tcf.te.ui.controls.file.FileSelectionControl#doGetSelectedFile()
	 */
	@Override
	public String doGetSelectedFile()
	{
		// Null or blank text is returned as it is; any other text is turned into an OS-specific
		// path through getAbsoluteWorkspacePath.
		String selectedFile = super.doGetSelectedFile();
		if (selectedFile != null && selectedFile.trim().length() > 0)
		{
			return PathUtils.getAbsoluteWorkspacePath(new Path(selectedFile)).toOSString();
		}
		return selectedFile;
	}

	/**
	 * Apply the retrieved selection from the dialog.
	 * 
	 * @param elements
	 */
	protected void doApplyElementsFromBuildTargetSelectionDialog(String[] elements)
	{
		// A null or empty array leaves the field untouched, and every entry after the first is
		// ignored.
		if (elements != null && elements.length > 0)
		{
			// Try the first element.
			doApplyElementFromDialogControl(elements[0]);
		}
	}

	@Override
	protected void onLabelControlSelectedChanged()
	{
		// When the label is a check button, the build target button is enabled only while the box
		// is checked. This runs before the base handling.
		if (isLabelIsButton() && buildTargetButton != null)
		{
			if (((Button) getLabelControl()).getSelection())
				SWTControlUtil.setEnabled(buildTargetButton, true);
			else
				SWTControlUtil.setEnabled(buildTargetButton, false);
		}

		super.onLabelControlSelectedChanged();
	}

	protected boolean isValidProject(IProject project)
	{
		return true;
	}

	protected boolean isValidBuildTarget(IPath path)
	{
		return true;
	}

	protected BuildTargetSelectionDialog.AdditionalEntry[] getAdditionalEntries()
	{
		return new BuildTargetSelectionDialog.AdditionalEntry[0];
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.controls.BaseControl#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		// The build target button follows the enabled state of the whole control.
		super.setEnabled(enabled);
		SWTControlUtil.setEnabled(buildTargetButton, enabled);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.controls.file.FileSelectionControl#getPropertiesKey()
	 */
	protected String getPropertiesKey() {
		return "KernelImage"; //$NON-NLS-1$
	}
}
