/* Stand-in for Target Explorer's stepper job scheduling rule, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.stepper.job;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Stepper jobs for the same context conflict when isConflicting(rule1, rule2) says so.
 */
public abstract class AbstractStepperJobSchedulingRule implements ISchedulingRule {
	private final Object context;
	private final String operation;

	public AbstractStepperJobSchedulingRule(Object context, String operation) {
		this.context = context;
		this.operation = operation;
	}

	public String getOperation() {
		return operation;
	}

	protected abstract boolean isConflicting(AbstractStepperJobSchedulingRule rule1, AbstractStepperJobSchedulingRule rule2);

	@Override
	public boolean contains(ISchedulingRule rule) {
		return rule == this;
	}

	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		return rule == this || rule instanceof AbstractStepperJobSchedulingRule
				&& context.equals(((AbstractStepperJobSchedulingRule)rule).context)
				&& isConflicting(this, (AbstractStepperJobSchedulingRule)rule);
	}
}
