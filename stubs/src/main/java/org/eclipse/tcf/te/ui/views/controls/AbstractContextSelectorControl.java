/* Stand-in for Target Explorer's context selector control, written from the callers in this project. */
package org.eclipse.tcf.te.ui.views.controls;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * A tree of contexts to select from.
 */
public abstract class AbstractContextSelectorControl {
	private TreeViewer viewer;

	/**
	 * @param parentPage The parent dialog page or <code>null</code> (not needed here).
	 */
	public AbstractContextSelectorControl(IDialogPage parentPage) {
	}

	/**
	 * Creates the tree of contexts within the given parent.
	 */
	public void setupPanel(Composite parent) {
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.BORDER);
		doConfigureTreeLayoutData(viewer.getTree());
		// The input is the array of contexts; they have no children
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return (Object[])input;
			}
			@Override
			public Object[] getChildren(Object element) {
				return new Object[0];
			}
			@Override
			public Object getParent(Object element) {
				return null;
			}
			@Override
			public boolean hasChildren(Object element) {
				return false;
			}
		});
		viewer.setLabelProvider(doCreateLabelProvider());
		viewer.setFilters(doCreateViewerFilters());
		viewer.setInput(getInitialViewerInput());
	}

	/**
	 * Returns the contexts shown in the tree.
	 */
	protected abstract Object[] getInitialViewerInput();

	protected LabelProvider doCreateLabelProvider() {
		return new LabelProvider();
	}

	protected ViewerFilter[] doCreateViewerFilters() {
		return new ViewerFilter[0];
	}

	protected void doConfigureTreeLayoutData(Tree tree) {
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	public ISelection getSelection() {
		return viewer != null ? viewer.getSelection() : StructuredSelection.EMPTY;
	}

	public void setSelection(ISelection selection) {
		if (viewer != null) viewer.setSelection(selection, true);
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		viewer.addSelectionChangedListener(listener);
	}
}
