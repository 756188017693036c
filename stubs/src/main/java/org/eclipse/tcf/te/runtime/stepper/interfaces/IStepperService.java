/* Stand-in for Target Explorer's stepper service interface, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.stepper.interfaces;

import org.eclipse.tcf.te.runtime.services.interfaces.IService;
import org.eclipse.tcf.te.runtime.stepper.job.AbstractStepperJobSchedulingRule;

public interface IStepperService extends IService {
	/** The scheduling rule of the stepper job running the operation for the context. */
	AbstractStepperJobSchedulingRule getSchedulingRule(Object context, String operation);
}
