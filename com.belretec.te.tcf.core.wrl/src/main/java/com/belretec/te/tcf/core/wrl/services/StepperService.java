/*
 * Gives the stepper framework a job scheduling rule for each stepper job, built from that job's
 * context and operation name.
 */
package com.belretec.te.tcf.core.wrl.services;

import com.belretec.te.tcf.core.wrl.internal.StepperJobSchedulingRule;

import org.eclipse.tcf.te.runtime.services.AbstractService;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IStepperService;
import org.eclipse.tcf.te.runtime.stepper.job.AbstractStepperJobSchedulingRule;

/**
 * Stepper service implementation providing its own job scheduling rule.
 */
public class StepperService extends AbstractService implements IStepperService {

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.runtime.stepper.interfaces.IStepperService#getSchedulingRule(java.lang.Object, java.lang.String)
	 */
	@Override
	public AbstractStepperJobSchedulingRule getSchedulingRule(Object context, String operation) {
		// Each call creates a new rule, so any conflict between jobs is decided by comparing
		// StepperJobSchedulingRule instances.
		return new StepperJobSchedulingRule(context, operation);
	}

}
