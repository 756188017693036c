/* Stand-in for Target Explorer's editor button panel, written from the callers in this project. */
package org.eclipse.tcf.te.ui.views.editor.controls;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;

/**
 * Panel with an "Apply" button that saves the editor page the managed form belongs to.
 */
public class ButtonPanelControl {
	private final IManagedForm form;
	private Button applyButton;

	public ButtonPanelControl(IManagedForm form) {
		this.form = form;
	}

	public void setupPanel(Composite parent) {
		applyButton = form.getToolkit().createButton(parent, "Apply", SWT.PUSH);
		applyButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		applyButton.addListener(SWT.Selection, e -> {
			if (form.getContainer() instanceof FormPage) {
				FormPage page = (FormPage)form.getContainer();
				page.doSave(new NullProgressMonitor());
				page.getEditor().editorDirtyStateChanged();
			} else {
				form.commit(true);
			}
		});
	}

	public void dispose() {
		if (applyButton != null) applyButton.dispose();
	}
}
