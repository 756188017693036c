package com.belretec.te.tcf.core.agents;

import com.belretec.te.tcf.core.activator.CoreBundleActivator;
import com.belretec.te.tcf.core.interfaces.agents.IAgent;
import com.belretec.te.tcf.core.interfaces.agents.IAgentManager;
import com.belretec.te.tcf.core.nls.Messages;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.tcf.core.Tcf;
import org.eclipse.tcf.te.tcf.locator.interfaces.IPeerModelListener;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerModel;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;

/**
 * Agent manager implementation.
 */
public abstract class AbstractAgentManager implements IAgentManager, IPeerModelListener {

	/**
	 * Constructor.
	 */
	public AbstractAgentManager() {
		// Registration is deferred because initialize() asserts the dispatch thread and the
		// constructor may run on any thread. Model events before the queued task runs are not
		// seen.
		Protocol.invokeLater(new Runnable() {
			@Override
			public void run() {
				initialize();
			}
		});
	}

	/**
	 * Initialize the agent manager.
	 */
	protected void initialize() {
		// throws if not in dispatch thread
		Assert.isTrue(Protocol.isDispatchThread(), "Illegal Thread Access"); //$NON-NLS-1$

		// Register as peer model listener
		ModelManager.getPeerModel().addListener(this);
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.core.interfaces.agents.IAgentManager#startAgent(org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode, org.eclipse.tcf.te.runtime.interfaces.callback.ICallback, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void startAgent(final IPeerNode peerNode, final ICallback callback, final IProgressMonitor monitor) {
		Assert.isNotNull(peerNode);
		Assert.isNotNull(callback);

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Get the agent instance
				IAgent agent = (IAgent)peerNode.getProperty("agent.instance.silent"); //$NON-NLS-1$
				// If already attached to the peer node, launch it
				if (agent != null) {
					doLaunchAgent(peerNode, agent, callback, monitor);
				}
				// else create a new agent, attach it to the peer node and start it
				else {
					// One agent per peer node, stored under "agent.instance.silent" and reused by
					// later starts. The check and the store run in one dispatch-thread task, so
					// queued startAgent calls cannot create two agents.
					agent = createNewAgent(peerNode);
					Assert.isNotNull(agent);
					peerNode.setProperty("agent.instance.silent", agent); //$NON-NLS-1$
					doLaunchAgent(peerNode, agent, callback, monitor);
				}
			}
		};

		Protocol.invokeLater(runnable);
	}

	/**
	 * Create a new agent instance.
	 *
	 * @param peerNode The peer node. Must not be <code>null</code>.
	 * @return The new agent instance. Must not be <code>null</code>.
	 */
	protected abstract IAgent createNewAgent(IPeerNode peerNode);

	/**
	 * Asynchronous implementation to start the agent if not active.
	 *
	 * @param peerNode The peer node. Must not be <code>null</code>.
	 * @param agent The agent instance. Must not be <code>null</code>.
	 * @param callback The completion callback. Must not be <code>null</code>.
	 * @param monitor The progress monitor or <code>null</code>.
	 */
	protected void doLaunchAgent(final IPeerNode peerNode, final IAgent agent, final ICallback callback, final IProgressMonitor monitor) {
		Assert.isNotNull(peerNode);
		Assert.isNotNull(agent);
		Assert.isNotNull(callback);

		// The result must be a Boolean; a null result throws here. An agent that is already alive
		// completes the callback with the isAlive status and is not relaunched.
		agent.isAlive(new Callback() {
			@Override
			protected void internalDone(Object caller, IStatus status) {
				if (!((Boolean)getResult()).booleanValue()) {
					agent.launch(new Callback() {
						@Override
						protected void internalDone(Object caller, IStatus status) {
							// Only ERROR aborts the start. Warnings go on to the ready waiter.
							if (status.getSeverity() == IStatus.ERROR) {
								peerNode.fireChangeEvent("agentStateChanged", null, agent); //$NON-NLS-1$
								callback.done(AbstractAgentManager.this, status);
							} else {
								// Wait in a separate thread for the agent to become ready
								Runnable runnable = createNewAgentReadyWaiter(peerNode, agent, new Callback() {

									@Override
									protected void internalDone(final Object caller, IStatus status) {
										// On CANCEL (TCF terminated) no state event is fired; the caller's
										// callback gets the cancel status.
										if (status.getSeverity() == IStatus.CANCEL) {
											callback.done(AbstractAgentManager.this, status);
											return;
										}

										peerNode.fireChangeEvent("agentStateChanged", null, agent); //$NON-NLS-1$

										// A non-null remote services string means the agent became
										// ready (Started). Null means Stopped.
										final String remoteServices = (String)getResult();
										// Update the agent state from the TCF protocol thread
										Runnable runnable = new Runnable() {
											@Override
											public void run() {
												agent.setState(remoteServices != null ? IAgent.State.Started : IAgent.State.Stopped);
												if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0, "trace/localAgentLaunch")) { //$NON-NLS-1$
													CoreBundleActivator.getTraceHandler().trace(NLS.bind(Messages.AbstractAgentLauncher_trace, new Object[] { AbstractAgentManager.this.getClass().getSimpleName(), peerNode.getPeerId(), (agent.getState() == IAgent.State.Started ? "doLaunchAgent: Agent is alive." : "doLaunchAgent: Agent is not alive.") }), 0, "trace/localAgentLaunch", IStatus.INFO, AbstractAgentManager.this); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
												}
												// Always OK, even when the agent ended up Stopped.
												// Callers learn the outcome through getState().
												callback.done(AbstractAgentManager.this, Status.OK_STATUS);
											}
										};
										// The waiter calls back on its own thread, so the agent
										// state is set back on the dispatch thread.
										Protocol.invokeLater(runnable);
									}
								});
								Assert.isNotNull(runnable);
								// The waiter blocks until the agent is ready, so it runs on a
								// plain thread and keeps the dispatch thread free.
								Thread thread = new Thread(runnable);
								thread.start();
							}
						}
					}, monitor);
				} else {
					callback.done(AbstractAgentManager.this, status);
				}
			}
		}, monitor);
	}

	/**
	 * Create a new agent ready waiter runnable.
	 * @param peerNode The peer node. Must not be <code>null</code>.
	 * @param agent The agent instance. Must not be <code>null</code>.
	 * @param callback The completion callback. Must not be <code>null</code>.
	 * @return The runnable. Must not return <code>null</code>.
	 */
	protected abstract Runnable createNewAgentReadyWaiter(IPeerNode peerNode, IAgent agent, ICallback callback);

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.core.interfaces.agents.IAgentManager#stopAgent(org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode, org.eclipse.tcf.te.runtime.interfaces.callback.ICallback, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void stopAgent(final IPeerNode peerNode, final ICallback callback, final IProgressMonitor monitor) {
		Assert.isNotNull(peerNode);
		Assert.isNotNull(callback);

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Get the agent instance
				final IAgent agent = (IAgent)peerNode.getProperty("agent.instance.silent"); //$NON-NLS-1$
				// If not available yet, we are done
				if (agent != null) {
					// Shutdown the channel to the agent
					Tcf.getChannelManager().shutdown(peerNode.getPeer());
					// Shutdown the underlying agent
					agent.shutdown(new Callback() {
						@Override
						protected void internalDone(Object caller, IStatus status) {
							// The property is cleared only after shutdown completes. A startAgent
							// queued in between still finds and reuses the old instance.
							peerNode.setProperty("agent.instance.silent", null); //$NON-NLS-1$
							peerNode.fireChangeEvent("agentStateChanged", null, agent); //$NON-NLS-1$
							callback.done(AbstractAgentManager.this, status);
						}
					}, monitor);
				}
				else {
					// No attached agent means nothing is running, so stopping succeeds without
					// contacting anything.
					callback.done(AbstractAgentManager.this, Status.OK_STATUS);
				}
			}
		};

		Protocol.invokeLater(runnable);
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.core.interfaces.agents.IAgentManager#isAgentAlive(org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode, org.eclipse.tcf.te.runtime.interfaces.callback.ICallback, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void isAgentAlive(final IPeerNode peerNode, final ICallback callback, final IProgressMonitor monitor) {
		Assert.isNotNull(peerNode);
		Assert.isNotNull(callback);

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				IAgent agent = (IAgent)peerNode.getProperty("agent.instance.silent"); //$NON-NLS-1$
				// If an agent instance is attached, ask the agent if it is still alive
				if (agent != null) {
					agent.isAlive(callback, monitor);
				} else {
					// If no agent instance is available, the answer is always
					// telling that the agent is not alive
					callback.setResult(Boolean.FALSE);
					// The FALSE result is set before done() so the caller reads it on completion.
					callback.done(AbstractAgentManager.this, Status.OK_STATUS);
				}
			}
		};

		Protocol.invokeLater(runnable);
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.core.interfaces.agents.IAgentManager#getState(org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode)
	 */
	@Override
	public IAgent.State getState(final IPeerNode peerNode) {
		Assert.isNotNull(peerNode);

		// Synchronously to the TCF dispatch thread, retrieve the agent state.
		final AtomicReference<IAgent.State> state = new AtomicReference<IAgent.State>(IAgent.State.Stopped);

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				IAgent agent = (IAgent)peerNode.getProperty("agent.instance.silent"); //$NON-NLS-1$
				// If no agent instance is available, the agent state implicitly is stopped
				if (agent != null) {
					state.set(agent.getState());
				}
			}
		};

		// Run inline on the dispatch thread, since waiting there would block the very thread that
		// has to run the task.
		if (Protocol.isDispatchThread()) {
			runnable.run();
		} else {
			Protocol.invokeAndWait(runnable);
		}

		// Stopped unless an attached agent reports otherwise.
		return state.get();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.locator.interfaces.IPeerModelListener#modelChanged(org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerModel, org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode, boolean)
	 */
	@Override
	public void modelChanged(IPeerModel model, final IPeerNode peerNode, boolean added) {
		// throws if not in dispatch thread
		Assert.isTrue(Protocol.isDispatchThread(), "Illegal Thread Access"); //$NON-NLS-1$

		// Ignore events without a peer node
		if (peerNode != null) {
			// If the peer node got removed, shutdown any running agent attached to it.
			if (!added) {
				// Removal shuts the agent down without a monitor or caller callback. The node is
				// cleared and the state event fired only when shutdown completes.
				final IAgent agent = (IAgent)peerNode.getProperty("agent.instance.silent"); //$NON-NLS-1$
				if (agent != null) {
					agent.shutdown(new Callback() {
						@Override
						protected void internalDone(Object caller, IStatus status) {
							peerNode.setProperty("agent.instance.silent", null); //$NON-NLS-1$
							peerNode.fireChangeEvent("agentStateChanged", null, agent); //$NON-NLS-1$
						}

					}, null);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.locator.interfaces.IPeerModelListener#modelDisposed(org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerModel)
	 */
	@Override
	public void modelDisposed(IPeerModel model) {
	}
}
