/* Stand-in for Target Explorer's custom form toolkit, written from the callers in this project. */
package org.eclipse.tcf.te.ui.forms;

import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Wraps the form toolkit a form page creates its widgets with.
 */
public class CustomFormToolkit {
	private final FormToolkit toolkit;

	public CustomFormToolkit(FormToolkit toolkit) {
		this.toolkit = toolkit;
	}

	public FormToolkit getFormToolkit() {
		return toolkit;
	}
}
