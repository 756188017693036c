/* Stand-in for Target Explorer's simulator service base class, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.services;

import org.eclipse.tcf.te.runtime.services.AbstractService;
import org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService;

/**
 * Base of simulator services.
 */
public abstract class AbstractSimulatorService extends AbstractService implements ISimulatorService {
	/** Peer node property holding the simulator process. */
	public static final String PROP_SIM_INSTANCE = "simulator.instance"; //$NON-NLS-1$
}
