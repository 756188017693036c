package com.belretec.te.tcf.core.wrl.internal;

import org.eclipse.tcf.te.runtime.stepper.job.AbstractStepperJobSchedulingRule;

/**
 * Scheduling instruction for stepper jobs.
 * <p>
 * Compared to the base scheduling rule implementation, this scheduling rule implementation
 * regards the following rules:
 * <ul>
 * <li>Disconnect and connectionLost operations do not conflict with other operations.</li>
 * <li>Connect and connectionRecovering operations conflict with other operations.</li>
 * </ul>
 * </p>
 */
public class StepperJobSchedulingRule extends AbstractStepperJobSchedulingRule {

	// Reference to the disconnect operation identifier
	private static final String DISCONNECT = "disconnect"; //$NON-NLS-1$
	// Reference to the connectionLost operation identifier
	private static final String LOST = "connectionLost"; //$NON-NLS-1$
	// Reference to the connect operation identifier
	private static final String CONNECT = "connect"; //$NON-NLS-1$
	//Reference to the recover operation identifier
	private static final String RECOVERING = "connectionRecovering"; //$NON-NLS-1$

	/**
	 * Constructor.
	 *
	 * @param context The context object. Must not be <code>null</code>.
	 * @param operation The identifier of the operation to execute. Must not be <code>null</code>.
	 */
	public StepperJobSchedulingRule(Object context, String operation) {
		super(context, operation);
	}

    /* (non-Javadoc)
	 * @see org.eclipse.tcf.te.runtime.stepper.job.AbstractStepperJobSchedulingRule#isConflicting(org.eclipse.tcf.te.runtime.stepper.job.AbstractStepperJobSchedulingRule, org.eclipse.tcf.te.runtime.stepper.job.AbstractStepperJobSchedulingRule)
	 */
	@Override
    protected boolean isConflicting(AbstractStepperJobSchedulingRule rule1, AbstractStepperJobSchedulingRule rule2) {

		// We expect the extended scheduling rule attached to the base class by the "matches" method
		// as first level argument and the to be compared rule as second level argument.

		// Extract the operations from the rule arguments
		String op1 = rule1.getOperation();
		// Operations are compared with equals against constants, so a null operation matches no
		// case and ends up as not conflicting.
		String op2 = rule2.getOperation();

		// If one or both operations are of type <disconnect> or <connectionLost>,
		// they are not conflicting with each other.
		if (DISCONNECT.equals(op1) || DISCONNECT.equals(op2) ||
			LOST.equals(op1) || LOST.equals(op2)) {
			return false;
		}

		// If one or both operations are of type <connect> or <connectionRecovering>, they are conflicting with each other.
		if (CONNECT.equals(op1) || CONNECT.equals(op2) ||
				RECOVERING.equals(op1) || RECOVERING.equals(op2)) {
			// Reached only when neither operation is a disconnect or connectionLost.
			return true;
		}
		// Pairs with none of the four known operations, such as two unrelated operations, never
		// conflict.
		return false;
	}
}
