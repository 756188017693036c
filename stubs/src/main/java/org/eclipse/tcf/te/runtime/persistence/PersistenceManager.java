/* Stand-in for Target Explorer's persistence manager, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.persistence;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IPersistenceDelegate;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IVariableProvider;
import org.eclipse.tcf.te.runtime.services.ServiceManager;

/**
 * Persistence delegates (org.eclipse.tcf.te.runtime.persistence.delegates), their bindings
 * (...persistence.bindings) and the variable providers (...persistence.variableProviders).
 */
public class PersistenceManager {
	private static PersistenceManager instance;
	private final Map<String, IConfigurationElement> delegateElements = new HashMap<String, IConfigurationElement>();
	private final Map<String, IPersistenceDelegate> delegates = new HashMap<String, IPersistenceDelegate>();
	private final Map<IConfigurationElement, Expression> bindings = new LinkedHashMap<IConfigurationElement, Expression>();
	private List<IVariableProvider> providers;

	public static synchronized PersistenceManager getInstance() {
		if (instance == null) instance = new PersistenceManager();
		return instance;
	}

	private PersistenceManager() {
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.tcf.te.runtime.persistence.delegates")) { //$NON-NLS-1$
			delegateElements.put(e.getAttribute("id"), e); //$NON-NLS-1$
		}
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.tcf.te.runtime.persistence.bindings")) { //$NON-NLS-1$
			IConfigurationElement[] enablement = e.getChildren("enablement"); //$NON-NLS-1$
			try {
				bindings.put(e, enablement.length > 0 ? ExpressionConverter.getDefault().perform(enablement[0]) : null);
			} catch (CoreException ex) {
				Platform.getLog(PersistenceManager.class).log(ex.getStatus());
			}
		}
	}

	/**
	 * The delegate of the first binding whose enablement matches the context (default variable and
	 * variable "context"), else of the first binding without enablement; the container is not looked at.
	 */
	public synchronized IPersistenceDelegate getDelegate(Object context, Object container) {
		IPersistenceDelegate fallback = null;
		for (Map.Entry<IConfigurationElement, Expression> binding : bindings.entrySet()) {
			String id = binding.getKey().getAttribute("delegateId"); //$NON-NLS-1$
			if (binding.getValue() == null) {
				if (fallback == null) fallback = getDelegate(id);
			} else if (ServiceManager.matches(binding.getValue(), context) && getDelegate(id) != null) {
				return getDelegate(id);
			}
		}
		return fallback;
	}

	private IPersistenceDelegate getDelegate(String id) {
		if (!delegates.containsKey(id) && delegateElements.containsKey(id)) {
			try {
				delegates.put(id, (IPersistenceDelegate)delegateElements.get(id).createExecutableExtension("class")); //$NON-NLS-1$
			} catch (CoreException e) {
				Platform.getLog(PersistenceManager.class).log(e.getStatus());
			}
		}
		return delegates.get(id);
	}

	/** The variables of all variable providers. */
	public synchronized Map<String, String> getVariables() {
		if (providers == null) {
			providers = new ArrayList<IVariableProvider>();
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.tcf.te.runtime.persistence.variableProviders")) { //$NON-NLS-1$
				try {
					providers.add((IVariableProvider)e.createExecutableExtension("class")); //$NON-NLS-1$
				} catch (CoreException ex) {
					Platform.getLog(PersistenceManager.class).log(ex.getStatus());
				}
			}
		}
		Map<String, String> variables = new HashMap<String, String>();
		for (IVariableProvider provider : providers) variables.putAll(provider.getVariables());
		return variables;
	}

	/** The folder where the peers persisted without a URI are kept, one JSON file "&lt;ID&gt;.peer" each. */
	public File getPeersFolder() {
		File folder = Platform.getStateLocation(Platform.getBundle("tcf.stubs")).append("peers").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		folder.mkdirs();
		return folder;
	}
}
