package com.belretec.te.tcf.ui.wrl.navigator.filter;

import com.belretec.te.tcf.core.wrl.WRLinuxUtils;
import com.belretec.te.tcf.ui.wrl.activator.UIPlugin;
import com.belretec.te.tcf.ui.wrl.navigator.Category;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.ui.views.extensions.CategoriesExtensionPointManager;
import org.eclipse.tcf.te.ui.views.interfaces.ICategory;

/**
 * Shows peer nodes that WRLinuxUtils accepts only under this plugin's category, and hides them
 * elsewhere once that category is enabled.
 */
public class WRLinuxFilter extends ViewerFilter {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Visible unless decided otherwise below
		boolean select = true;

		if (element instanceof IPeerNode) {
			// Get the navigator own category
			ICategory category = CategoriesExtensionPointManager.getInstance().getCategory(Category.ID, false);
			boolean enabled = category != null ? category.isEnabled() : false;
			// If the category is not registered, both flags are false. The node is then hidden
			// under our own category and shown everywhere else.
			boolean belongs = category != null ? WRLinuxUtils.isWRLinuxPeerNode((IPeerNode)element) : false;
			// If the parent element is a tree path, use its first segment
			if (parentElement instanceof TreePath) {
				// Only the first segment is checked, so the top category of the path decides.
				parentElement = ((TreePath)parentElement).getFirstSegment();
			}
			if (parentElement instanceof ICategory) {
				// If we are asked for our own category, return if we belong to it or not.
				if (Category.ID.equals(((ICategory)parentElement).getId())) {
					select = belongs;
				}
				// Check if we belong to the favorites category. In this case we cannot
				// decide as siblings of ourself might belong to our favorites category.
				// Trust in the arguments of the category view in this case (as siblings
				// of ourself are filtered before).
				else if (!"org.eclipse.tcf.te.ui.views.category.favorites".equals(((ICategory)parentElement).getId())) { //$NON-NLS-1$
					// If our category is made visible, the root view cannot show up
					select = !belongs || !enabled;
				}

				if (UIPlugin.getTraceHandler().isSlotEnabled(0, "trace/wrLinuxFilter")) //$NON-NLS-1$
					UIPlugin.getTraceHandler().trace("WRLinuxFilter.select: peer model node, category = " + ((ICategory)parentElement).getLabel() + ", name = " + ((IPeerNode)element).getName() + ", visible = " + select, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
																																	0, "trace/wrLinuxFilter", IStatus.INFO, this); //$NON-NLS-1$
			}
		}

		// Elements that are not peer nodes, and parents that are not categories, are always shown.
		return select;
	}
}
