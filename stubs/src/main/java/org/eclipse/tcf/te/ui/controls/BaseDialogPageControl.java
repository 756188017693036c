/* Stand-in for Target Explorer's dialog page control, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;

/**
 * A control living on a dialog or wizard page.
 */
public class BaseDialogPageControl extends BaseControl {
	private final IDialogPage parentPage;

	public BaseDialogPageControl() {
		this(null);
	}

	/**
	 * @param parentPage The parent page or <code>null</code>.
	 */
	public BaseDialogPageControl(IDialogPage parentPage) {
		this.parentPage = parentPage;
	}

	public IDialogPage getParentPage() {
		return parentPage;
	}

	@Override
	public IValidatingContainer getValidatingContainer() {
		return parentPage instanceof IValidatingContainer ? (IValidatingContainer)parentPage : null;
	}
}
