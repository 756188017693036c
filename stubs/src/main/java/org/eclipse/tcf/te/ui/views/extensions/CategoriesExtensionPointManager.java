/* Stand-in for Target Explorer's categories extension point reader, written from the callers in this project. */
package org.eclipse.tcf.te.ui.views.extensions;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.tcf.te.ui.views.interfaces.ICategory;

/**
 * Reads the categories contributed to org.eclipse.tcf.te.ui.views.categories.
 */
public class CategoriesExtensionPointManager {
	private static final CategoriesExtensionPointManager INSTANCE = new CategoriesExtensionPointManager();
	// Shared category instances by id
	private final Map<String, ICategory> categories = new HashMap<String, ICategory>();

	public static CategoriesExtensionPointManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the category with the given id, or <code>null</code> if none is contributed.
	 *
	 * @param id The category id.
	 * @param unique <code>True</code> for a new instance, <code>false</code> for the shared one.
	 */
	public synchronized ICategory getCategory(String id, boolean unique) {
		if (!unique && categories.containsKey(id)) return categories.get(id);
		ICategory category = null;
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.tcf.te.ui.views.categories")) {
			if (id.equals(element.getAttribute("id"))) {
				try {
					category = (ICategory)element.createExecutableExtension("class");
				} catch (CoreException e) {
					Platform.getLog(getClass()).log(e.getStatus());
				}
				break;
			}
		}
		if (!unique) categories.put(id, category);
		return category;
	}
}
