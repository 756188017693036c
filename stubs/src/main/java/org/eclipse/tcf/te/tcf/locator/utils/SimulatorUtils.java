/* Stand-in for Target Explorer's simulator utilities, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.utils;

import java.util.Map;

import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.services.interfaces.IService;
import org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * The simulator of a peer node: sub-type "sim", simulator service id in peer attribute
 * "SimulatorType", its settings in "SimulatorProperties".
 */
public class SimulatorUtils {

	public static class Result {
		public ISimulatorService service;
		public String id;
		public String settings;
	}

	public static boolean isSimulatorEnabled(IPeerNode peerNode) {
		return "sim".equals(CommonUtils.getSubType(peerNode)); //$NON-NLS-1$
	}

	/** The simulator of the peer node, or null if it has none. */
	public static Result getSimulatorService(IPeerNode peerNode) {
		if (!isSimulatorEnabled(peerNode)) return null;
		Map<String, String> attrs = peerNode.getPeer().getAttributes();
		Result result = new Result();
		result.id = attrs.get("SimulatorType"); //$NON-NLS-1$
		result.settings = attrs.get("SimulatorProperties"); //$NON-NLS-1$
		result.service = getSimulatorService(peerNode, result.id);
		return result.service != null ? result : null;
	}

	/** The simulator service for the context registered with the id, or null. */
	public static ISimulatorService getSimulatorService(Object context, String id) {
		for (IService service : ServiceManager.getInstance().getServices(context, ISimulatorService.class, false)) {
			if (service.getId() != null && service.getId().equals(id)) return (ISimulatorService)service;
		}
		return null;
	}
}
