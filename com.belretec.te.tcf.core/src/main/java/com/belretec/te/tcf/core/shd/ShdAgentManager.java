package com.belretec.te.tcf.core.shd;

import com.belretec.te.tcf.core.agents.AbstractAgentManager;
import com.belretec.te.tcf.core.interfaces.agents.IAgent;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.tcf.core.Tcf;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * Self Host Debugger (ShD) Agent Manager implementation.
 */
public class ShdAgentManager extends AbstractAgentManager {
	/**
	 * Lazy singleton instance holder.
	 */
	private static class LazyInstance {
		/**
		 * Class initialization creates the instance on the first getInstance call. The JVM makes
		 * that initialization thread-safe without locking.
		 */
		public static ShdAgentManager instance = new ShdAgentManager();
	}
	
	/**
	 * Returns the singleton instance of the agent manager.
	 * 
	 * @return The singleton instance of the agent manager.
	 */
	public static ShdAgentManager getInstance() {
		return LazyInstance.instance;
	}
	
	/**
	 * Constructor.
	 */
	/* default */ ShdAgentManager() {
		// Package-private, so other code reaches the manager through getInstance.
		super();
	}

	/**
	 * Creates a new instance of the ShD Agent for the given peer model.
	 *  
	 * @param peerModel The peer model. Must not be <code>null</code>.
	 * @return The new instance of the ShD agent.
	 */
	@Override
	protected IAgent createNewAgent(IPeerNode peerModel) {
		Assert.isNotNull(peerModel);
		return new ShdAgent(peerModel);
	}

	/**
	 * Creates a new instance of the Shd agent ready waiter.
	 * 
	 * @param peerModel The peer node. Must not be <code>null</code>.
	 * @param agent The agent to wait on. Must not be <code>null</code>.
	 * @param callback The callback. Must not be <code>null</code>.
	 * @return The Shd agent ready waiter.
	 */
	@Override
	protected Runnable createNewAgentReadyWaiter(IPeerNode peerModel, IAgent agent, ICallback callback) {
		Assert.isNotNull(peerModel);
		Assert.isNotNull(agent);
		Assert.isNotNull(callback);
		
		// Waits at most 120 seconds. The agent argument is not passed on; the waiter finds the
		// agent through the node's agent.instance.silent property.
		return new ShdAgentReadyWaiter(peerModel, 120, callback);
	}

	
	/**
	 * Checks if the agent for the given peer model can be started.
	 * The ShD agent can be started only if the TCF service is running.
	 *
	 * @param peerNode The peer model. Must not be <code>null</code>.
	 * @param callback The callback. Must not be <code>null</code>.
	 * @param monitor A progress monitor or <code>null</code>.
	 */
	@Override
	public void canStartAgent(IPeerNode peerNode, ICallback callback, IProgressMonitor monitor) {
		// The answer is carried by the result, TRUE only while the TCF framework is running. The
		// status is always OK.
		Assert.isNotNull(peerNode);
		Assert.isNotNull(callback);

		// Update the callback result
		callback.setResult(Tcf.isRunning() ? Boolean.TRUE : Boolean.FALSE);
		// And finally, "return" back
		callback.done(this, Status.OK_STATUS);
	}
	
}
