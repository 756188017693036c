/* Stand-in for Target Explorer's view category, written from the callers in this project. */
package org.eclipse.tcf.te.ui.views.categories;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.tcf.te.ui.views.interfaces.ICategory;

/**
 * Category contributed to org.eclipse.tcf.te.ui.views.categories; id and label come from the contribution.
 */
public class Category implements ICategory, IExecutableExtension {
	private String id;
	private String label;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		id = config.getAttribute("id");
		label = config.getAttribute("label");
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label;
	}

	/**
	 * There is no view customization here, so every registered category is shown.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean belongsTo(Object element) {
		return false;
	}

	@Override
	public Object[] getChildren() {
		return new Object[0];
	}
}
