package com.belretec.te.tcf.ui.controls;

import com.belretec.te.tcf.ui.nls.Messages;
import com.belretec.te.tcf.ui.sections.AdvancedSection;

import org.eclipse.swt.SWT;
import org.eclipse.tcf.te.ui.controls.BaseEditBrowseTextControl;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;

/**
 * The launch debugger settings edit control.
 * <p>
 * Enables/Disables launching a debugger after an application (auto build) gets
 * launched.
 */
public class LaunchDebuggerControl extends BaseEditBrowseTextControl
{
	// reference to the parent section
	private final AdvancedSection advancedSection;

	/**
	 * Constructor.
	 */
	public LaunchDebuggerControl()
	{
		// Without a section, changes are not reported and getValidatingContainer returns null.
		this(null);
	}

	/**
	 * Constructor.
	 * 
	 * @param advancedSection
	 *        The parent section or <code>null</code>.
	 */
	public LaunchDebuggerControl(AdvancedSection advancedSection)
	{
		super(null);

		this.advancedSection = advancedSection;
		// Only the check box label remains visible, with no edit field, browse button or history.
		// Its state is the whole setting.
		setIsGroup(false);
		setHideBrowseButton(true);
		setHideEditFieldControl(true);
		setHasHistory(false);
		setEditFieldLabel(Messages.AdvancedSection_launchDbgControl_label);
		setLabelIsButton(true);
		setLabelButtonStyle(SWT.CHECK);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.controls.BaseControl#getValidatingContainer()
	 */
	public IValidatingContainer getValidatingContainer()
	{
		Object container = advancedSection != null ? advancedSection.getManagedForm().getContainer() : null;
		// The managed form's container is used only if it implements IValidatingContainer.
		// Otherwise this returns null.
		return container instanceof IValidatingContainer ? (IValidatingContainer) container : null;
	}

	@Override
	protected void onLabelControlSelectedChanged()
	{
		if (advancedSection != null)
		{
			// The section is notified with a null event before the base handling runs.
			advancedSection.dataChanged(null);
		}

		super.onLabelControlSelectedChanged();
	}
}
