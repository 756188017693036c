/* Stand-in for Target Explorer's locator step that starts the simulator of a peer node on connect. */
package org.eclipse.tcf.te.tcf.locator.steps;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IFullQualifiedId;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IStepContext;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.utils.SimulatorUtils;

/**
 * Starts the simulator of the peer node (sub-type "sim") through its simulator service; other nodes pass.
 */
public class StartSimulatorStep extends AbstractPeerNodeStep {

	@Override
	public void execute(IStepContext context, IPropertiesContainer data, IFullQualifiedId fullQualifiedId, IProgressMonitor monitor, ICallback callback) {
		IPeerNode node = getActivePeerModelContext(context, data, fullQualifiedId);
		SimulatorUtils.Result simulator = SimulatorUtils.getSimulatorService(node);
		if (simulator != null) simulator.service.start(node, simulator.settings, callback, monitor);
		else callback.done(this, Status.OK_STATUS);
	}
}
