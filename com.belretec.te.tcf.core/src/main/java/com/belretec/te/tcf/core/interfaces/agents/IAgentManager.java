package com.belretec.te.tcf.core.interfaces.agents;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * Starts, stops and queries agents per peer node. Every operation except getState returns void, so
 * its outcome reaches the caller only through the callback; with a null callback the caller gets
 * no result. getState returns IAgent.State, not IAgentService.State.
 */
public interface IAgentManager {

	/**
	 * Starts/launches an agent.
	 *
	 * @param peerModel The peer model. Must not be <code>null</code>.
	 * @param callback The callback or <code>null</code>.
	 * @param monitor The progress monitor or <code>null</code>.
	 */
	public void startAgent(IPeerNode peerModel, ICallback callback, IProgressMonitor monitor);

	/**
	 * Stops an agent.
	 *
	 * @param peerModel The peer model. Must not be <code>null</code>.
	 * @param callback The callback or <code>null</code>.
	 * @param monitor The progress monitor or <code>null</code>.
	 */
	public void stopAgent(IPeerNode peerModel, ICallback callback, IProgressMonitor monitor);

	/**
	 * Check if the agent is running.
	 *
	 * @param peerModel The peer model. Must not be <code>null</code>.
	 * @param callback The callback or <code>null</code>.
	 * @param monitor The progress monitor or <code>null</code>.
	 */
	/*
	 * Checks Asynchronously if a TCF Agent is Running
	 *
	 */
	public void isAgentAlive(IPeerNode peerModel, ICallback callback, IProgressMonitor monitor);

	/*
	 * Checks if a TCF Agent is possible to Start
	 *
	 */
	public void canStartAgent(IPeerNode peerModel, ICallback callback, IProgressMonitor monitor);

	/**
	 * Get the state of the agent.
	 *
	 * @param peerModel The peer model. Must not be <code>null</code>.
	 * @return The agent state
	 */
	public IAgent.State getState(IPeerNode peerModel);
}
