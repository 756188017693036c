/* Stand-in for Target Explorer's editor page base, written from the callers in this project. */
package org.eclipse.tcf.te.ui.views.editor.pages;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;

/**
 * Form editor page contributed to org.eclipse.tcf.te.ui.views.editorPages (attributes id, name).
 * The node it edits is the editor input's adapter to Object; it is also the managed form's input.
 */
public abstract class AbstractEditorPage extends FormPage implements IExecutableExtension {
	private String id;

	public AbstractEditorPage() {
		super("", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		id = config.getAttribute("id");
		setPartName(config.getAttribute("name"));
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Returns the node the editor was opened for, or <code>null</code>.
	 */
	public Object getEditorInputNode() {
		IEditorInput input = getEditorInput();
		return input != null ? input.getAdapter(Object.class) : null;
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		managedForm.setInput(getEditorInputNode());
	}
}
