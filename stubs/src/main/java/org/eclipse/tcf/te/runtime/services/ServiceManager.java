/* Stand-in for Target Explorer's service manager, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.services;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.tcf.te.runtime.services.interfaces.IService;

/**
 * Services from the extension point org.eclipse.tcf.te.runtime.services.services, one instance each,
 * created on first use. A lookup with a context returns the services of the type whose enablement
 * matches the context (no enablement matches all); a lookup without context returns every service
 * of the type.
 */
public class ServiceManager {
	private static ServiceManager instance;
	private List<Entry> entries;

	private static class Entry {
		IConfigurationElement element;
		Class<?> clazz;
		Expression enablement;
		IService service;

		synchronized IService getService() throws CoreException {
			if (service == null) service = (IService)element.createExecutableExtension("class"); //$NON-NLS-1$
			return service;
		}
	}

	public static synchronized ServiceManager getInstance() {
		if (instance == null) instance = new ServiceManager();
		return instance;
	}

	private synchronized List<Entry> getEntries() {
		if (entries != null) return entries;
		entries = new ArrayList<Entry>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.tcf.te.runtime.services.services")) { //$NON-NLS-1$
			try {
				Entry entry = new Entry();
				entry.element = element;
				entry.clazz = Platform.getBundle(element.getContributor().getName()).loadClass(element.getAttribute("class")); //$NON-NLS-1$
				IConfigurationElement[] enablement = element.getChildren("enablement"); //$NON-NLS-1$
				if (enablement.length > 0) entry.enablement = ExpressionConverter.getDefault().perform(enablement[0]);
				entries.add(entry);
			} catch (Exception e) {
				Platform.getLog(ServiceManager.class).error("Cannot read service " + element.getAttribute("id"), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return entries;
	}

	public <V> V getService(Class<? extends V> type) {
		return getService(null, type);
	}

	@SuppressWarnings("unchecked")
	public <V> V getService(Object context, Class<? extends V> type) {
		IService[] found = getServices(context, type, false);
		return found.length > 0 ? (V)found[0] : null;
	}

	/** The services of the type for the context; unique is not used: there is one instance per service. */
	public IService[] getServices(Object context, Class<?> type, boolean unique) {
		List<IService> result = new ArrayList<IService>();
		for (Entry entry : getEntries()) {
			if (type.isAssignableFrom(entry.clazz) && (context == null || matches(entry.enablement, context))) {
				try {
					result.add(entry.getService());
				} catch (CoreException e) {
					Platform.getLog(ServiceManager.class).log(e.getStatus());
				}
			}
		}
		return result.toArray(new IService[result.size()]);
	}

	/**
	 * Evaluates a core expression with the context as default variable and as variable "context".
	 * No enablement matches all, a null context matches no enablement.
	 */
	public static boolean matches(Expression enablement, Object context) {
		if (enablement == null) return true;
		if (context == null) return false;
		EvaluationContext evalContext = new EvaluationContext(null, context);
		evalContext.addVariable("context", context); //$NON-NLS-1$
		evalContext.setAllowPluginActivation(true);
		try {
			return enablement.evaluate(evalContext).equals(EvaluationResult.TRUE);
		} catch (CoreException e) {
			return false;
		}
	}
}
