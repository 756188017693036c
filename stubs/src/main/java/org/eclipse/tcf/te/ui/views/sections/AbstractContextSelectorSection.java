/* Stand-in for Target Explorer's context selector section, written from the callers in this project. */
package org.eclipse.tcf.te.ui.views.sections;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.ui.forms.parts.AbstractSection;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;
import org.eclipse.tcf.te.ui.views.controls.AbstractContextSelectorControl;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Section holding a context selector control, with a toolbar in its title bar.
 */
public abstract class AbstractContextSelectorSection extends AbstractSection {
	protected AbstractContextSelectorControl selector;

	public AbstractContextSelectorSection(IManagedForm form, Composite parent, int style) {
		super(form, parent, style);
		createClient(getSection(), form.getToolkit());
	}

	@Override
	protected void createClient(Section section, FormToolkit toolkit) {
		Composite client = createClientContainer(section, 1, toolkit);
		section.setClient(client);

		ToolBarManager tlbMgr = new ToolBarManager(SWT.FLAT);
		createSectionToolbarItems(section, toolkit, tlbMgr);
		section.setTextClient(tlbMgr.createControl(section));

		selector = doCreateContextSelector();
		selector.setupPanel(client);
		doConfigureContextSelector(selector);
		setIsUpdating(false);
	}

	/**
	 * Adds the items of the section toolbar.
	 */
	protected void createSectionToolbarItems(Section section, FormToolkit toolkit, ToolBarManager tlbMgr) {
	}

	protected abstract AbstractContextSelectorControl doCreateContextSelector();

	protected void doConfigureContextSelector(AbstractContextSelectorControl contextSelector) {
	}

	/**
	 * Called when the selected contexts have changed: marks the section dirty and re-validates its container.
	 */
	public void dataChanged() {
		markDirty();
		IValidatingContainer container = getValidatingContainer();
		if (container != null) container.validate();
	}
}
