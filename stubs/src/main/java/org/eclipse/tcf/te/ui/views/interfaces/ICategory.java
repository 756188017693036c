/* Stand-in for Target Explorer's view category interface, written from the callers in this project. */
package org.eclipse.tcf.te.ui.views.interfaces;

/**
 * A category (top level node) of the Target Explorer view.
 */
public interface ICategory {
	String getId();
	String getLabel();
	boolean isEnabled();
	boolean belongsTo(Object element);
	Object[] getChildren();
}
