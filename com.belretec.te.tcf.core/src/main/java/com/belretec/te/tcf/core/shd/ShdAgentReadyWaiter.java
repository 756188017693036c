package com.belretec.te.tcf.core.shd;

import com.belretec.te.tcf.core.activator.CoreBundleActivator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.tcf.core.Tcf;
import org.eclipse.tcf.te.tcf.core.interfaces.IChannelManager;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerModel;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;

/**
 * Background job to wait for getting the ShD agent ready.
 * <p>
 * The job watches and waits until
 * <ul>
 *   <li>a connection to the local agent can be established and the list of remote
 *       services isn't empty</li>
 *   <li>or the timeout occurred</li>
 *   <li>or the local agent process terminated</li>
 *   <li>or tcf terminated</li>
 * </ul>
 * To open a event queue the job will open a connection to the local
 * agent and immediately close the connection again. The job will do so
 * until one of the above listed conditions match.
 * <p>
 * Whenever the job finished, the {@link ICallback#done(Object, org.eclipse.core.runtime.IStatus)}
 * method will be called with <code>Status.CANCEL_STATUS</code> if tcf terminated,
 * and with <code>Status.OK_STATUS</code> otherwise. The result is the list of remote services.
 * From within {@link ICallback#done(Object, org.eclipse.core.runtime.IStatus)},
 * the caller is responsible check  if the event queue can be used and to handle
 * any error as needed.
 * </p>
 */
public class ShdAgentReadyWaiter implements Runnable {
	// The peer node to wait for
	final IPeerNode node;

	// The callback to be called upon completion
	private final ICallback callback;
	// The agent process
	Process process;

	// The timeout for waiting on the agent to start up
	private final int timeout;

	// The start time
	private long startTime;

	/**
	 * Constructor.
	 *
	 * @param peerNode The peer node to wait for. Must not be <code>null</code>.
	 * @param timeout The timeout in seconds or <code>0</code> to wait forever.
	 * @param callback The callback to be called upon completion. Must not be <code>null</code>.
	 */
	public ShdAgentReadyWaiter(IPeerNode peerNode, int timeout, ICallback callback) {
		super();
		Assert.isNotNull(peerNode);
		this.node = peerNode;
		Assert.isNotNull(callback);
		this.callback = callback;
		// Negative timeouts become 0, which means wait forever.
		this.timeout = timeout > 0 ? timeout : 0;
	}

	@Override
	public void run() {
		// Must run off the dispatch thread, because it blocks in invokeAndWait and sleeps between
		// polls.
		Assert.isTrue(!Protocol.isDispatchThread(), "Illegal Thread Access"); //$NON-NLS-1$

		// The agent is read from the node on the dispatch thread. A missing agent leaves process
		// null, and the exit check is skipped.
		Protocol.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				ShdAgent agent = (ShdAgent) node.getProperty("agent.instance.silent"); //$NON-NLS-1$
				if (agent != null) {
					process = (Process) agent.getAdapter(Process.class);
				}
			}
		});

		startTime = System.currentTimeMillis();

		if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0, "trace/localAgentLaunch")) { //$NON-NLS-1$
			CoreBundleActivator.getTraceHandler().trace("ShdAgentReadyWaiter started at " + startTime, //$NON-NLS-1$
							0, "trace/localAgentLaunch", //$NON-NLS-1$
							IStatus.INFO, ShdAgentReadyWaiter.this);
		}

		IPeerModel peerModel = ModelManager.getPeerModel();
		Assert.isNotNull(peerModel);
		boolean tcfTerminated = false;
		boolean agentTerminated = false;

		final AtomicReference<String> remoteServices = new AtomicReference<String>();
		// Keeps channel opens from stacking: a new one starts only after the previous
		// doneOpenChannel has run.
		final AtomicBoolean channelOpenInProgress = new AtomicBoolean();

		while (!tcfTerminated && !agentTerminated && remoteServices.get() == null || "".equals(remoteServices.get())) //$NON-NLS-1$
		{
			// If there is no channel open in progress already, open one.
			if (!channelOpenInProgress.get()) {
				channelOpenInProgress.set(true);
				// Open a new connection to the debugger agent
				Map<String, Boolean> attrs = new HashMap<String, Boolean>();
				// Requests a new channel on every poll instead of a shared one.
				attrs.put(IChannelManager.FLAG_FORCE_NEW, Boolean.TRUE);
				attrs.put(IChannelManager.FLAG_NO_PATH_MAP, Boolean.TRUE);
				attrs.put(IChannelManager.FLAG_NO_VALUE_ADD, Boolean.TRUE);
				Tcf.getChannelManager().openChannel(node.getPeer(), attrs,
								new IChannelManager.DoneOpenChannel() {
									@Override
									public void doneOpenChannel(Throwable error, IChannel channel) {
										// Connection opened?
										if (channel != null && channel.getState() == IChannel.STATE_OPEN) {
											// Yes -> fetch the service list
											Collection<String> services = channel.getRemoteServices();
											String serviceList = null;
											// An empty service list leaves serviceList null, so polling
											// continues. Example: [Locator, RunControl] becomes
											// Locator, RunControl.
											if (!services.isEmpty()) {
												serviceList = services.toString();
												serviceList = serviceList.replaceAll("\\[", ""); //$NON-NLS-1$ //$NON-NLS-2$
												serviceList = serviceList.replaceAll("\\]", ""); //$NON-NLS-1$ //$NON-NLS-2$
											}
											remoteServices.set(serviceList);
										}
										// Close the channel again
										if (channel != null) {
											// The channel is only a probe, so it is closed even
											// after a failed open.
											Tcf.getChannelManager().closeChannel(channel);
										}
										// Flag that we can open another channel now
										channelOpenInProgress.set(false);
									}
								});
			}

			// Sleeps 200 ms between polls while no services are known. With a 120 s timeout the
			// deadline is startTime + 120000 ms; the long multiplication keeps large timeouts from
			// overflowing int.
			if (remoteServices.get() == null || "".equals(remoteServices.get())) //$NON-NLS-1$
			{
				// Check if we have a timeout defined.
				if (timeout > 0) {
					// If the timeout occurred, stop waiting
					if (startTime + (timeout * 1000L) <= System.currentTimeMillis()) {
						if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0, "trace/localAgentLaunch")) { //$NON-NLS-1$
							CoreBundleActivator.getTraceHandler().trace("ShdAgentReadyWaiter: timeout occurred", //$NON-NLS-1$
								0, "trace/localAgentLaunch", //$NON-NLS-1$
								IStatus.INFO, ShdAgentReadyWaiter.this);
						}
						break;
					}
				}

				try {
					Thread.sleep(200);
				} catch (InterruptedException e) { /* ignored on purpose */
				}
			}

			// Check the process state
			if (process != null) {
				try {
					// exitValue throws IllegalThreadStateException while the process still runs,
					// so reaching the next line means it exited.
					process.exitValue();
					agentTerminated = true;
				} catch (IllegalThreadStateException e) { /* ignored on purpose */
				}
			}

			// A missing event queue counts as TCF having stopped.
			if (!Tcf.isRunning() || Protocol.getEventQueue() == null) {
				tcfTerminated = true;
			}
		} // while

		if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0, "trace/localAgentLaunch")) { //$NON-NLS-1$
			CoreBundleActivator.getTraceHandler().trace("ShdAgentReadyWaiter finished at " + System.currentTimeMillis() //$NON-NLS-1$
							+ ", remoteServices = '" + remoteServices + "'", //$NON-NLS-1$ //$NON-NLS-2$
							0, "trace/localAgentLaunch", //$NON-NLS-1$
							IStatus.INFO,
							ShdAgentReadyWaiter.this);
		}

		// The result is null when no services were seen. Only TCF termination yields CANCEL;
		// timeout and agent exit still report OK, so the caller must check the result.
		callback.setResult(remoteServices.get());
		callback.done(this, tcfTerminated ? Status.CANCEL_STATUS : Status.OK_STATUS);
	}
}
