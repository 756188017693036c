/*
 * Checks licenses for the active peer node before the steps that follow it in a stepper run.
 * execute resolves the peer node, asks every license service registered for that node to check a
 * feature name built from the node's peer type, and joins all of those asynchronous checks into
 * the single step callback through an AsyncCallbackCollector. validateExecute accepts every
 * context.
 */
package com.belretec.te.tcf.core.steps;

import com.belretec.te.tcf.core.interfaces.ILicenseService;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.tcf.te.runtime.callback.AsyncCallbackCollector;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.services.interfaces.IService;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IFullQualifiedId;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IStepContext;
import org.eclipse.tcf.te.tcf.core.async.CallbackInvocationDelegate;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.steps.AbstractPeerNodeStep;

/**
 * Step implementation to check licenses before performing specific steps for a TCF target
 */
public class CheckLicenseStep extends AbstractPeerNodeStep {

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
		// The same peer node is used both to look up the services and as the subject of each
		// license check.
		IPeerNode peerNode = getActivePeerModelContext(context, data, fullQualifiedId);
		// The lookup returns plain IService instances, so each one is type-checked before the cast
		// below.
		IService[] services = ServiceManager.getInstance().getServices(peerNode, ILicenseService.class, false);
		// The collector owns the step callback and invokes it only once initDone has been called
		// and every collector callback added below has completed.
		AsyncCallbackCollector collector = new AsyncCallbackCollector(callback, new CallbackInvocationDelegate());
		// Each matching service gets its own SimpleCollectorCallback, so the step finishes only
		// after all checks report back; with an empty array no callback is added at all.
		for (IService service : services) {
			// Services that do not implement the license interface are skipped, so they add no
			// callback the collector would wait for.
			if(service instanceof ILicenseService){
				((ILicenseService)service).checkLicense(peerNode, "WB4_Connect_"+peerNode.getPeerType(), new AsyncCallbackCollector.SimpleCollectorCallback(collector), monitor); //$NON-NLS-1$
			}
		}
		// Must come after the loop: called earlier, the collector could complete before the checks
		// are registered.
		collector.initDone();
	}
}
