package com.belretec.te.tcf.core.interfaces.agents;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;

/**
 * Agent with a settable lifecycle state; isAlive, launch and shutdown return nothing, so their
 * results reach the caller only through the callback.
 */
public interface IAgent extends IAdaptable {

	/**
	 * The execution state enumeration.
	 */
	public enum State {
		/**
		 * Stopped and Started are settled states; Starting and Stopping mark a transition in
		 * progress.
		 */
		Stopped,
		Starting,
		Started,
		Stopping
	};

	/**
	 * Returns the current agent state.
	 */
	public State getState();

	/**
	 * Sets the current agent state.
	 *
	 * @param state The new agent state.
	 */
	public void setState(State state);

	/**
	 * Check if the agent is alive.
	 *
	 * @param callback The callback or <code>null</code>.
	 * @param monitor The progress monitor or <code>null</code>.
	 */
	public void isAlive(ICallback callback, IProgressMonitor monitor);

	/**
	 * Launches the agent.
	 *
	 * @param callback The callback or <code>null</code>.
	 * @param monitor The progress monitor or <code>null</code>.
	 */
	public void launch(ICallback callback, IProgressMonitor monitor);

	/**
	 * Shut down agent.
	 *
	 * @param callback The callback or <code>null</code>.
	 * @param monitor The progress monitor or <code>null</code>.
	 */
	public void shutdown(ICallback callback, IProgressMonitor monitor);
}
