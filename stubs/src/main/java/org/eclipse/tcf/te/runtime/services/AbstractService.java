/* Stand-in for Target Explorer's service base class, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.services;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.tcf.te.runtime.services.interfaces.IService;

public abstract class AbstractService implements IService, IExecutableExtension {
	private String id;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		id = config.getAttribute("id"); //$NON-NLS-1$
	}

	@Override
	public String getId() {
		return id;
	}
}
