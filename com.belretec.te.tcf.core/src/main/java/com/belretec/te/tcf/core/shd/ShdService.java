/*
 * Owns one peer node for the ShD agent and drives the agent through the ShdAgentManager singleton.
 * The constructor builds a transient peer with a random UUID id, wraps it in a peer node of the
 * shared peer model, and stores the peer as local_peer. launch starts the agent only when it is
 * not already alive, and stop, state and liveness calls go straight to the manager. The disposed
 * flag makes dispose run once and turns later launches into no-op successes.
 */
package com.belretec.te.tcf.core.shd;

import com.belretec.te.tcf.core.interfaces.agents.IAgentManager;
import com.belretec.te.tcf.core.interfaces.agents.IAgentService;
import com.belretec.te.tcf.core.interfaces.shd.IShdService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.core.TransientPeer;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.concurrent.util.ExecutorsUtil;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.model.factory.Factory;
import org.eclipse.tcf.te.runtime.services.AbstractService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;

public class ShdService extends AbstractService implements IShdService, IAgentService {
    final IPeerNode peerNode;
    final IAgentManager manager;
    boolean disposed = false;
    
	public ShdService() {
	    // create a new transient peer instance with a random id
		Map<String, String> props = new HashMap<String, String>();
		// A fresh UUID gives each service instance its own peer id, so separate instances get
		// separate nodes.
		props.put(IPeer.ATTR_ID, UUID.randomUUID().toString());
		props.put(IPeer.ATTR_NAME, "Self Hosted Debug Agent"); //$NON-NLS-1$
		final IPeer peer = new TransientPeer(props);
		// create the peer node for the peer instance
		peerNode = Factory.getInstance().newInstance(IPeerNode.class, new Object[] { ModelManager.getPeerModel(), peer });

		Assert.isNotNull(peerNode);
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// disable change events while configuring the peer instance
				boolean enabled = peerNode.setChangeEventsEnabled(false);
				peerNode.setProperty("local_peer", peer); //$NON-NLS-1$
				if (enabled) peerNode.setChangeEventsEnabled(true);
			}
		};
		// The constructor may run on any thread. Off the dispatch thread, it blocks until the
		// dispatch thread has run the setup.
		if (Protocol.isDispatchThread())
			runnable.run();
		else
			Protocol.invokeAndWait(runnable);
		
        manager = ShdAgentManager.getInstance();
        
        Assert.isNotNull(manager);
	}

	/**
	 * Disposes the service
	 */
    @Override
    public void dispose() {
        // A second dispose returns at once. The first dispose stops the agent and waits up to
        // 60000 for the stop callback to finish.
        if (disposed) return;
        disposed = true;
        Callback callback = new Callback();
        stop(callback, null);
        ExecutorsUtil.waitAndExecute(60000, callback.getDoneConditionTester(null));
    }

    /**
     * Returns the peer model the local service is associated with.
     * @return The peer model instance.
     */
    @Override
    public final IPeerNode getPeerModel() {
        return peerNode;
    }

    @Override
    public void launch(final ICallback callback, final IProgressMonitor monitor) {
		Assert.isNotNull(callback);
		// After dispose, launch reports OK without starting an agent.
		if (disposed) {
			callback.done(this, Status.OK_STATUS);
			return;
		}

		manager.isAgentAlive(peerNode, new Callback() {
			@Override
			protected void internalDone(Object caller, IStatus status) {
				// Only a TRUE result counts as alive. FALSE or a missing result starts the agent
				// and passes its status on to the caller.
				if (Boolean.TRUE.equals(getResult())) {
					callback.done(ShdService.this, Status.OK_STATUS);
				} else {
					manager.startAgent(peerNode, new Callback() {
						@Override
						protected void internalDone(Object caller, IStatus status) {
							callback.done(ShdService.this, status);
						}
					}, monitor);						
				}
			}
		}, monitor);
    }

    @Override
    public void stop(ICallback callback, IProgressMonitor monitor) {
    	Assert.isNotNull(callback);
        manager.stopAgent(peerNode, callback, monitor);
    }

    @Override
    public void start(IPeerNode peerModel, ICallback callback, IProgressMonitor monitor) {
        // Both IPeerNode overloads of start and stop ignore the peerModel argument and act on this
        // service's own node. By contrast, cleanup, isRunning and getState use the node they are
        // given.
        launch(callback, monitor);
    }

    @Override
    public void stop(IPeerNode peerModel, ICallback callback, IProgressMonitor monitor) {
        stop(callback, monitor);
    }

    @Override
    public void cleanup(IPeerNode peerModel) {
        // cleanup passes a null callback and a null monitor to the manager.
        manager.stopAgent(peerModel, null, null);
    }

    @Override
    public void isRunning(IPeerNode peerModel, ICallback callback, IProgressMonitor monitor) {
        manager.isAgentAlive(peerModel, callback, monitor);
    }

    @Override
    public State getState(IPeerNode peerModel) {
        // Maps the manager's state to this service's State by constant name. valueOf throws
        // IllegalArgumentException if no constant of that name exists.
        return State.valueOf(manager.getState(peerModel).name());
    }

}
