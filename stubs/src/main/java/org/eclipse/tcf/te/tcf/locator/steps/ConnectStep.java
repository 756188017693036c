/* Stand-in for Target Explorer's locator connect step, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.steps;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IFullQualifiedId;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IStepContext;
import org.eclipse.tcf.te.tcf.core.Tcf;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * Opens the shared channel to the peer and sets the connect state to connected (11). The remote
 * services are kept in property "RemoteServices" (comma separated). When the channel closes while
 * connected, the state becomes lost (21).
 */
public class ConnectStep extends AbstractPeerNodeStep {

	@Override
	public void execute(IStepContext context, IPropertiesContainer data, IFullQualifiedId fullQualifiedId, IProgressMonitor monitor, final ICallback callback) {
		final IPeerNode node = getActivePeerModelContext(context, data, fullQualifiedId);
		Tcf.getChannelManager().openChannel(node.getPeer(), null, (error, channel) -> {
			if (error != null) {
				callback.done(ConnectStep.this, new Status(IStatus.ERROR, "tcf.stubs", "Cannot connect to " + node.getName() + ": " + error.getMessage(), error)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return;
			}
			channel.addChannelListener(new IChannel.IChannelListener() {
				@Override
				public void onChannelOpened() {
				}

				@Override
				public void onChannelClosed(Throwable e) {
					if (node.getConnectState() == 11) node.setConnectState(21);
				}

				@Override
				public void congestionLevel(int level) {
				}
			});
			node.setProperty("RemoteServices", String.join(",", channel.getRemoteServices())); //$NON-NLS-1$ //$NON-NLS-2$
			node.setConnectState(11);
			callback.done(ConnectStep.this, Status.OK_STATUS);
		});
	}
}
