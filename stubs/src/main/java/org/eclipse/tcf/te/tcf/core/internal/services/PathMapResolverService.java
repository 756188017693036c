/* Stand-in for Target Explorer's path map resolver service, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.core.internal.services;

import org.eclipse.tcf.services.IPathMap;
import org.eclipse.tcf.te.runtime.services.AbstractService;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.core.interfaces.IPathMapResolverService;
import org.eclipse.tcf.te.tcf.core.interfaces.IPathMapService;

/**
 * Maps paths with the path map of the context: rules without protocol map target paths (source)
 * to host paths (destination), rules with protocol "target" map host paths to target paths.
 * The first rule whose "from" path is a prefix of the path wins.
 */
public class PathMapResolverService extends AbstractService implements IPathMapResolverService {

	@Override
	public String findHostPath(Object context, String targetPath) {
		return map(context, targetPath, false);
	}

	@Override
	public String findTargetPath(Object context, String hostPath) {
		return map(context, hostPath, true);
	}

	private static String map(Object context, String path, boolean toTarget) {
		IPathMapService service = ServiceManager.getInstance().getService(context, IPathMapService.class);
		IPathMap.PathMapRule[] rules = service != null && path != null ? service.getPathMap(context) : null;
		if (rules == null) return null;
		for (IPathMap.PathMapRule rule : rules) {
			boolean target = "target".equals(rule.getProtocol()); //$NON-NLS-1$
			String from = target == toTarget ? rule.getSource() : rule.getDestination();
			String to = target == toTarget ? rule.getDestination() : rule.getSource();
			if (from != null && to != null && from.length() > 0 && path.startsWith(from)
					&& (path.length() == from.length() || from.endsWith("/") || path.charAt(from.length()) == '/')) { //$NON-NLS-1$
				return to + path.substring(from.length());
			}
		}
		return null;
	}
}
