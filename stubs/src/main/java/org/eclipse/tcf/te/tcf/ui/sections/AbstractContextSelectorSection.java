/* Stand-in for TCF UI's context selector section, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.ui.sections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Context selector section of peer nodes.
 */
public abstract class AbstractContextSelectorSection extends org.eclipse.tcf.te.ui.views.sections.AbstractContextSelectorSection {

	public AbstractContextSelectorSection(IManagedForm form, Composite parent, int style) {
		super(form, parent, style);
	}
}
