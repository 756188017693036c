/* Stand-in for Target Explorer's case insensitive tree sorter, written from the callers in this project. */
package org.eclipse.tcf.te.ui.trees;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts tree elements by their label, ignoring case.
 */
@SuppressWarnings("deprecation")
public class TreeViewerSorterCaseInsensitive extends ViewerSorter {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		return getText(viewer, e1).compareToIgnoreCase(getText(viewer, e2));
	}

	private String getText(Viewer viewer, Object element) {
		String text = null;
		if (viewer instanceof TreeViewer && ((TreeViewer)viewer).getLabelProvider() instanceof ILabelProvider) {
			text = ((ILabelProvider)((TreeViewer)viewer).getLabelProvider()).getText(element);
		}
		return text != null ? text : String.valueOf(element);
	}
}
