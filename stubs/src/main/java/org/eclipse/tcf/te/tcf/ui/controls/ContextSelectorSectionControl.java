/* Stand-in for TCF UI's context selector control of sections, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.ui.controls;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.tcf.te.ui.views.controls.AbstractContextSelectorControl;
import org.eclipse.tcf.te.ui.views.sections.AbstractContextSelectorSection;

/**
 * Context selector listing the peer nodes of the peer model, inside a form section.
 */
public class ContextSelectorSectionControl extends AbstractContextSelectorControl {
	private final AbstractContextSelectorSection parentSection;

	public ContextSelectorSectionControl(AbstractContextSelectorSection parentSection, IDialogPage parentPage) {
		super(parentPage);
		this.parentSection = parentSection;
	}

	@Override
	public void setupPanel(Composite parent) {
		super.setupPanel(parent);
		// Give the tree the look of the form it sits in
		if (parentSection != null) parentSection.getManagedForm().getToolkit().adapt(getViewer().getTree());
	}

	@Override
	protected Object[] getInitialViewerInput() {
		return ModelManager.getPeerModel().getPeerNodes();
	}

	@Override
	protected LabelProvider doCreateLabelProvider() {
		return new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof IPeerNode ? ((IPeerNode)element).getName() : super.getText(element);
			}
		};
	}
}
