package com.belretec.te.tcf.core.interfaces.agents;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.services.interfaces.IService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * TCF core agent service interface.
 */
public interface IAgentService extends IService  {
	// Reference to the agent instance for internal agents
	public static final String PROP_AGENT_INSTANCE = IAgentService.class.getName() + ".agentInstance"; //$NON-NLS-1$
	// The locator port to use for this instance
	public static final String PROP_AGENT_PORT = IAgentService.class.getName() + ".agentPort"; //$NON-NLS-1$

	/**
	 * The execution state enumeration.
	 */
	public enum State {
		/**
		 * A separate enum from IAgent.State even though the constants are the same; values of one
		 * are not assignable to the other, so any mapping between them must go through the
		 * constant names.
		 */
		Stopped,
		Starting,
		Started,
		Stopping
	};

	/**
	 * Launches/starts the agent for the given peer model.
	 *
	 * @param peerModel The peer model. Must not be <code>null</code>.
	 * @param callback The callback or <code>null</code>.
	 * @param monitor The progress monitor or <code>null</code>.
	 */
	public void start(IPeerNode peerModel, ICallback callback, IProgressMonitor monitor);

	/**
	 * Shuts down the agent for the given peer model.
	 *
	 * @param peerModel The peer model. Must not be <code>null</code>.
	 * @param callback The callback or <code>null</code>.
	 * @param monitor The progress monitor or <code>null</code>.
	 */
	public void stop(IPeerNode peerModel, ICallback callback, IProgressMonitor monitor);

	/**
	 * Terminates the agent instance for the given peer model.
	 *
	 * @param peerModel The peer model. Must not be <code>null</code>.
	 */
	public void cleanup(IPeerNode peerModel);

	/**
	 * Check if the agent is running.
	 *
	 * @param peerModel The peer model. Must not be <code>null</code>.
	 * @param callback The callback or <code>null</code>.
	 * @param monitor The progress monitor or <code>null</code>.
	 */
	public void isRunning(IPeerNode peerModel, ICallback callback, IProgressMonitor monitor);

	/**
	 * Get the state of the agent.
	 *
	 * @param peerModel The peer model. Must not be <code>null</code>.
	 * @return The agent state
	 */
	public State getState(IPeerNode peerModel);
}
