/* Stand-in for Target Explorer's locator disconnect step, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.steps;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IFullQualifiedId;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IStepContext;
import org.eclipse.tcf.te.tcf.core.Tcf;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * Closes all channels to the peer and sets the connect state to disconnected (1).
 */
public class DisconnectStep extends AbstractPeerNodeStep {

	@Override
	public void execute(IStepContext context, IPropertiesContainer data, IFullQualifiedId fullQualifiedId, IProgressMonitor monitor, ICallback callback) {
		IPeerNode node = getActivePeerModelContext(context, data, fullQualifiedId);
		Tcf.getChannelManager().shutdown(node.getPeer());
		node.setProperty("RemoteServices", null); //$NON-NLS-1$
		node.setConnectState(1);
		callback.done(this, Status.OK_STATUS);
	}
}
