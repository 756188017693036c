/* Stand-in for Target Explorer's stepper helper, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.stepper.utils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.services.interfaces.IService;
import org.eclipse.tcf.te.runtime.stepper.StepperManager;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IStepperOperationService;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IStepperService;
import org.eclipse.tcf.te.runtime.stepper.job.StepperJob;

public class StepperHelper {

	/** The first stepper operation service for the context that handles the operation. */
	public static IStepperOperationService getService(Object context, String operation) {
		for (IService service : ServiceManager.getInstance().getServices(context, IStepperOperationService.class, false)) {
			if (((IStepperOperationService)service).isHandledOperation(context, operation)) return (IStepperOperationService)service;
		}
		return null;
	}

	/**
	 * Schedules a job running the step group the service gives for the context and operation,
	 * under the scheduling rule of the stepper service for the context (if any). The callback
	 * (may be null) gets the result. The monitor argument is not used: the job reports to its own.
	 */
	public static StepperJob scheduleStepperJob(Object context, String operation, IStepperOperationService service, IPropertiesContainer data, ICallback callback, IProgressMonitor monitor) {
		String groupId = service.getStepGroupId(context, operation);
		String label = StepperManager.getInstance().getLabel(groupId);
		StepperJob job = new StepperJob(label != null ? label : operation, groupId, service.getStepContext(context, operation), data, callback);
		IStepperService stepperService = ServiceManager.getInstance().getService(context, IStepperService.class);
		if (stepperService != null) job.setRule(stepperService.getSchedulingRule(context, operation));
		job.schedule();
		return job;
	}
}
