/* Stand-in for Target Explorer's peer node step base class, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.steps;

import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IFullQualifiedId;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IStep;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IStepContext;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * A step working on the peer node the stepper runs for.
 */
public abstract class AbstractPeerNodeStep implements IStep {

	/** The peer node the step group runs for. */
	protected IPeerNode getActivePeerModelContext(IStepContext context, IPropertiesContainer data, IFullQualifiedId fullQualifiedId) {
		return (IPeerNode)context.getContextObject();
	}
}
