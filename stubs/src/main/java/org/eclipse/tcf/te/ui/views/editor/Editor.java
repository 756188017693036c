/* Stand-in for Target Explorer's editor, written from the callers in this project. */
package org.eclipse.tcf.te.ui.views.editor;

import java.util.Objects;

import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.ui.views.editor.pages.AbstractEditorPage;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * Editor of a node (the input's adapter to Object): hosts the pages of org.eclipse.tcf.te.ui.views.editorPages
 * whose binding (org.eclipse.tcf.te.ui.views.editorPageBindings) has an enablement matching the node.
 * Saving saves the dirty pages, then, when none stayed dirty (not valid), tells the node's listeners that it changed.
 */
public class Editor extends FormEditor {
	public static final String ID = "org.eclipse.tcf.te.ui.views.Editor"; //$NON-NLS-1$

	@Override
	protected void addPages() {
		Object node = getEditorInput().getAdapter(Object.class);
		for (IConfigurationElement binding : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.tcf.te.ui.views.editorPageBindings")) { //$NON-NLS-1$
			try {
				IConfigurationElement[] enablement = binding.getChildren("enablement"); //$NON-NLS-1$
				if (enablement.length > 0 && !ServiceManager.matches(ExpressionConverter.getDefault().perform(enablement[0]), node)) continue;
				for (IConfigurationElement page : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.tcf.te.ui.views.editorPages")) { //$NON-NLS-1$
					if (!page.getAttribute("id").equals(binding.getAttribute("pageId"))) continue; //$NON-NLS-1$ //$NON-NLS-2$
					AbstractEditorPage editorPage = (AbstractEditorPage)page.createExecutableExtension("class"); //$NON-NLS-1$
					editorPage.initialize(this);
					addPage(editorPage);
				}
			} catch (CoreException e) {
				Platform.getLog(Editor.class).log(e.getStatus());
			}
		}
		setPartName(getEditorInput().getName());
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		boolean saved = true;
		for (Object page : pages) {
			if (page instanceof IFormPage && ((IFormPage)page).isDirty()) {
				((IFormPage)page).doSave(monitor);
				// A page that is not valid is not saved and stays dirty
				saved &= !((IFormPage)page).isDirty();
			}
		}
		editorDirtyStateChanged();
		if (!saved) {
			monitor.setCanceled(true);
			return;
		}
		setPartName(getEditorInput().getName());
		Object node = getEditorInput().getAdapter(Object.class);
		if (node instanceof IPropertiesContainer) ((IPropertiesContainer)node).fireChangeEvent("PeerInstance", null, null); //$NON-NLS-1$
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Editor input of a node; inputs of the same node are equal.
	 */
	public static class Input extends PlatformObject implements IEditorInput {
		private final Object node;

		public Input(Object node) {
			this.node = node;
		}

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			return adapter == Object.class ? adapter.cast(node) : super.getAdapter(adapter);
		}

		@Override
		public boolean exists() {
			return false;
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return null;
		}

		@Override
		public String getName() {
			return String.valueOf(node);
		}

		@Override
		public IPersistableElement getPersistable() {
			return null;
		}

		@Override
		public String getToolTipText() {
			return getName();
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Input && Objects.equals(node, ((Input)obj).node);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(node);
		}
	}
}
