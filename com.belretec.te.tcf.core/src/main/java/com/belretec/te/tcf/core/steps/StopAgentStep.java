/*
 * Stops the agent of the active peer node as a stepper step. execute looks up the agent service
 * registered for the node and passes the step callback and monitor to its stop call, so that
 * service decides when the step completes. When no agent service exists, the step completes
 * immediately with an OK status. validateExecute accepts every context, and the class adds no
 * rollback of its own.
 */
package com.belretec.te.tcf.core.steps;

import com.belretec.te.tcf.core.interfaces.agents.IAgentService;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IFullQualifiedId;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IStepContext;
import org.eclipse.tcf.te.tcf.locator.steps.AbstractPeerNodeStep;

/**
 * Step implementation to stop a agent for a remotely connected peer
 */
public class StopAgentStep extends AbstractPeerNodeStep {

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.locator.steps.AbstractPeerNodeStep#validateExecute(org.eclipse.tcf.te.runtime.stepper.interfaces.IStepContext, org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer, org.eclipse.tcf.te.runtime.stepper.interfaces.IFullQualifiedId, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void validateExecute(IStepContext context, IPropertiesContainer data, IFullQualifiedId fullQualifiedId, IProgressMonitor monitor) throws CoreException {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.locator.steps.AbstractPeerNodeStep#execute(org.eclipse.tcf.te.runtime.stepper.interfaces.IStepContext, org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer, org.eclipse.tcf.te.runtime.stepper.interfaces.IFullQualifiedId, org.eclipse.core.runtime.IProgressMonitor, org.eclipse.tcf.te.runtime.interfaces.callback.ICallback)
	 */
	@Override
	public void execute(IStepContext context, IPropertiesContainer data, IFullQualifiedId fullQualifiedId, IProgressMonitor monitor, ICallback callback) {
		// The service is looked up per call, so the result depends on what is registered for the
		// peer node at that moment.
		IAgentService service = ServiceManager.getInstance().getService(getActivePeerModelContext(context, data, fullQualifiedId), IAgentService.class);
		// A peer node without an agent service is treated as already stopped.
		if(service != null) {
			// Unlike rollback in the start step, this stop receives the real progress monitor.
			service.stop(getActivePeerModelContext(context, data, fullQualifiedId), callback, monitor);
		} else {
			// OK_STATUS lets the stepper proceed as if the stop had succeeded.
			callback.done(this, Status.OK_STATUS);
		}
	}
}
