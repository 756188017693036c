/* Stand-in for Target Explorer's stepper operation service interface, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.stepper.interfaces;

import org.eclipse.tcf.te.runtime.services.interfaces.IService;

public interface IStepperOperationService extends IService {
	boolean isHandledOperation(Object context, String operation);
	boolean isEnabled(Object context, String operation);
	/** The id of the step group (extension point org.eclipse.tcf.te.runtime.stepper.stepGroups) to run. */
	String getStepGroupId(Object context, String operation);
	/** The step context; by default the context object itself. */
	default IStepContext getStepContext(Object context, String operation) {
		return () -> context;
	}
}
