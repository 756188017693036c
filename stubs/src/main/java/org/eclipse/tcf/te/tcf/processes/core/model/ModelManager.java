/* Stand-in for Target Explorer's process model manager, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.processes.core.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.processes.core.model.interfaces.runtime.IRuntimeModel;
import org.eclipse.tcf.te.tcf.processes.core.model.runtime.RuntimeModel;

public class ModelManager {
	private static final Map<IPeerNode, IRuntimeModel> models = new HashMap<IPeerNode, IRuntimeModel>();

	/** The process model of the peer node (one per node). */
	public static synchronized IRuntimeModel getRuntimeModel(IPeerNode peerNode) {
		return models.computeIfAbsent(peerNode, p -> new RuntimeModel());
	}
}
