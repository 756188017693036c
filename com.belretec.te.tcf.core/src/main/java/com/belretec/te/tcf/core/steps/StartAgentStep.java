/*
 * Starts an agent for the active peer node as a stepper step and stops it again on rollback. Both
 * execute and rollback look up the agent service registered for the node and hand the step
 * callback on to it, so the service decides when and with which status the step completes. When no
 * agent service is registered, the step completes at once with an OK status, so a peer without an
 * agent service never blocks the stepper. validateExecute accepts every context.
 */
package com.belretec.te.tcf.core.steps;

import com.belretec.te.tcf.core.interfaces.agents.IAgentService;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IFullQualifiedId;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IStepContext;
import org.eclipse.tcf.te.tcf.locator.steps.AbstractPeerNodeStep;

/**
 * Step implementation to start a agent for a remotely connected peer
 */
public class StartAgentStep extends AbstractPeerNodeStep {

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
		// The active peer node is resolved here and resolved again for the start call below.
		IAgentService service = ServiceManager.getInstance().getService(getActivePeerModelContext(context, data, fullQualifiedId), IAgentService.class);
		// A missing agent service is not an error, because the else branch reports success.
		if(service != null) {
			// The step callback is passed through unchanged, so the agent service must complete it
			// itself, including on failure.
			service.start(getActivePeerModelContext(context, data, fullQualifiedId), callback, monitor);
		} else {
			// Completing with OK_STATUS lets the stepper go on to the next step.
			callback.done(this, Status.OK_STATUS);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.locator.steps.AbstractPeerNodeStep#rollback(org.eclipse.tcf.te.runtime.stepper.interfaces.IStepContext, org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer, org.eclipse.core.runtime.IStatus, org.eclipse.tcf.te.runtime.stepper.interfaces.IFullQualifiedId, org.eclipse.core.runtime.IProgressMonitor, org.eclipse.tcf.te.runtime.interfaces.callback.ICallback)
	 */
	@Override
	public void rollback(IStepContext context, IPropertiesContainer data, IStatus status, IFullQualifiedId fullQualifiedId, IProgressMonitor monitor, ICallback callback) {
		// Rollback undoes a start by looking up the agent service for the same peer node that
		// execute used.
		IAgentService service = ServiceManager.getInstance().getService(getActivePeerModelContext(context, data, fullQualifiedId), IAgentService.class);
		// Without a service there is nothing to stop, so the rollback is reported as successful.
		if(service != null) {
			// Stops with a null progress monitor, so the stop cannot be observed or cancelled
			// through the step's monitor.
			service.stop(getActivePeerModelContext(context, data, fullQualifiedId), callback, null);
		} else {
			// OK_STATUS is reported even though the rollback status passed in may describe a
			// failure.
			callback.done(this, Status.OK_STATUS);
		}
	}
}
