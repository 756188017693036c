/* Stand-in for Target Explorer's delete handler delegate interface, written from the callers in this project. */
package org.eclipse.tcf.te.ui.interfaces.handler;

import org.eclipse.jface.viewers.TreePath;

/**
 * Decides whether an element can be deleted and does the work after a delete.
 */
public interface IDeleteHandlerDelegate {
	boolean canDelete(TreePath treePath);
	void postDelete(Object element);
}
