/* Stand-in for Target Explorer's value-add manager, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.core.va;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.te.runtime.services.ServiceManager;

/**
 * The value-adds of extension point org.eclipse.tcf.te.tcf.core.valueadds, one instance each,
 * and the ones bound to a peer.
 */
public class ValueAddManager {
	private static final Map<String, AbstractExternalValueAdd> valueAdds = new HashMap<String, AbstractExternalValueAdd>();

	/** The value-adds whose binding enablement matches the peer. */
	public static synchronized List<AbstractExternalValueAdd> getValueAdds(IPeer peer) {
		List<AbstractExternalValueAdd> result = new ArrayList<AbstractExternalValueAdd>();
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.tcf.te.tcf.core.valueadds"); //$NON-NLS-1$
		for (IConfigurationElement binding : elements) {
			if (!"binding".equals(binding.getName())) continue; //$NON-NLS-1$
			try {
				IConfigurationElement[] enablement = binding.getChildren("enablement"); //$NON-NLS-1$
				if (enablement.length > 0 && !ServiceManager.matches(ExpressionConverter.getDefault().perform(enablement[0]), peer)) continue;
				String vaId = binding.getAttribute("valueAddId"); //$NON-NLS-1$
				AbstractExternalValueAdd va = valueAdds.get(vaId);
				for (IConfigurationElement element : elements) {
					if (va == null && "valueadd".equals(element.getName()) && vaId.equals(element.getAttribute("id"))) { //$NON-NLS-1$ //$NON-NLS-2$
						va = (AbstractExternalValueAdd)element.createExecutableExtension("class"); //$NON-NLS-1$
						valueAdds.put(vaId, va);
					}
				}
				if (va != null && !result.contains(va)) result.add(va);
			} catch (CoreException e) {
				Platform.getLog(ValueAddManager.class).log(e.getStatus());
			}
		}
		return result;
	}

	/** The value-adds started so far. */
	public static synchronized List<AbstractExternalValueAdd> getStarted() {
		return new ArrayList<AbstractExternalValueAdd>(valueAdds.values());
	}
}
