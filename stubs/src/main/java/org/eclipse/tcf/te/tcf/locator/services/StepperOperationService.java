/* Stand-in for Target Explorer's locator stepper operation service, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.services;

import org.eclipse.tcf.te.runtime.services.AbstractService;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IStepperOperationService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * Gives the default step groups of the "connect" and "disconnect" operations of peer nodes.
 */
public class StepperOperationService extends AbstractService implements IStepperOperationService {

	@Override
	public boolean isHandledOperation(Object context, String operation) {
		return context instanceof IPeerNode && ("connect".equals(operation) || "disconnect".equals(operation)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean isEnabled(Object context, String operation) {
		return isHandledOperation(context, operation) && ((IPeerNode)context).isConnectStateChangeAllowed("connect".equals(operation) ? 11 : 1); //$NON-NLS-1$
	}

	@Override
	public String getStepGroupId(Object context, String operation) {
		return isHandledOperation(context, operation) ? "org.eclipse.tcf.te.tcf.locator.stepGroup." + operation : null; //$NON-NLS-1$
	}
}
