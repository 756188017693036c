/*
 * Runs the ShD agent as a local agent for one peer node. getLocation finds the executable,
 * createLauncher wraps it in a ShdAgentLauncher, and launch adds post-launch work: it stores the
 * running peer under the node's PeerInstance property and registers a locator listener that stops
 * the agent once the locator drops the node's peer. shutdown undoes both, pointing PeerInstance
 * back at local_peer and removing the listener. getLocation and createLauncher assert they run on
 * the TCF dispatch thread.
 */
package com.belretec.te.tcf.core.shd;

import com.belretec.core.installregistry.WindUtils;
import com.belretec.te.tcf.core.agents.AbstractAgentLauncher;
import com.belretec.te.tcf.core.agents.AbstractLocalAgent;
import com.belretec.te.tcf.core.interfaces.agents.IAgent;
import com.belretec.te.tcf.core.nls.Messages;

import java.io.File;
import java.util.concurrent.CancellationException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.services.ILocator;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

public class ShdAgent extends AbstractLocalAgent {
    // The locator listener of the last launch, removed again on shutdown
    private ILocator.LocatorListener locatorListener;

    public ShdAgent(IPeerNode peerModel) {
        super(peerModel);
    }

    /**
     * Picks the executable path in two steps: first the node's WIND_SHD_AGENT_PATH property,
     * expanded by WindUtils.expandPath, then a WindUtils.locateFile search for shd_agent. Returns
     * null when both come up empty.
     */
    @Override
    protected IPath getLocation() {
        Assert.isTrue(Protocol.isDispatchThread(), "Illegal Thread Access"); //$NON-NLS-1$
        
        String windShdAgentPath = null;
        if (getPeerModel().getStringProperty("WIND_SHD_AGENT_PATH") != null) { //$NON-NLS-1$
            windShdAgentPath = WindUtils.expandPath(null, getPeerModel().getStringProperty("WIND_SHD_AGENT_PATH")); //$NON-NLS-1$
            // A property that expands to a missing or non-executable file is dropped. For example,
            // a path to a plain text file falls through to the locateFile search.
            if (windShdAgentPath != null && !new File(windShdAgentPath).canExecute()) {
                windShdAgentPath = null;
            }
        }
        if (windShdAgentPath == null) {
            windShdAgentPath = WindUtils.locateFile(null, "shd_agent"); //$NON-NLS-1$
        }
        return windShdAgentPath != null ? new Path(windShdAgentPath) : null;
    }
    
    @Override
    protected AbstractAgentLauncher createLauncher(IPeerNode peerModel, IPath path) {
        Assert.isTrue(Protocol.isDispatchThread(), "Illegal Thread Access"); //$NON-NLS-1$
        Assert.isNotNull(peerModel);
        Assert.isNotNull(path);

        return new ShdAgentLauncher(peerModel, path);
    }
    
    @Override
    public void launch(ICallback callback, IProgressMonitor monitor) {
        // The wrapper's internalDone holds the post-launch steps, and the caller's callback is
        // passed to it as its parent.
        super.launch(new Callback(callback) {
            @Override
            protected void internalDone(Object caller, IStatus status) {
                // setup reverse peer associations
                IPeerNode peerNode = getPeerModel();
                // The peer comes from the stored agent's IPeer adapter when there is an agent, and
                // otherwise from local_peer. PeerInstance is given null when neither yields one.
                IAgent agent = (IAgent) peerNode.getProperty("agent.instance.silent"); //$NON-NLS-1$
                IPeer peer = agent != null ? agent.getAdapter(IPeer.class) : null; 
                if (peer == null) {
                    peer = (IPeer) peerNode.getProperty("local_peer"); //$NON-NLS-1$
                }
                peerNode.setProperty("PeerInstance", peer); //$NON-NLS-1$
                
                // Stops the agent when the locator drops the peer with this node's id. The
                // listener then removes itself, so it acts once; each launch replaces the one
                // before, and shutdown removes it.
                if (locatorListener != null) Protocol.getLocator().removeListener(locatorListener);
                locatorListener = new ILocator.LocatorListener() {
                    @Override
                    public void peerHeartBeat(String peerId) {}
                    
                    @Override
                    public void peerChanged(IPeer peer) {}
                    
                    @Override
                    public void peerRemoved(String peerId) {
                        // Only the removal of this node's own peer id triggers the stop. Removals
                        // of other peers are ignored.
                        if (peerId != null && peerId.equals(getPeerModel().getPeerId())) {
                            // if the peer instance goes away, stop the agent instance
                            ShdAgentManager.getInstance().stopAgent(getPeerModel(), new Callback(), monitor); 
                            Protocol.getLocator().removeListener(this);
                        }
                    }
                    
                    @Override
                    public void peerAdded(IPeer peer) {}
                };
                Protocol.getLocator().addListener(locatorListener);
            }
        }, monitor);
    }
    
    @Override
    protected void onInvalidAgentLocation(ICallback callback) {
        // A bad location fails the launch with a CancellationException carrying the
        // invalid-location message.
        Throwable error = new CancellationException(Messages.AbstractLocalAgent_error_invalidLocation);
        doneLaunch(error, callback);
    }
    
    @Override
    public void shutdown(ICallback callback, IProgressMonitor monitor) {
        super.shutdown(new Callback(callback) {
            @Override
            protected void internalDone(Object caller, IStatus status) {
                // clear reverse peer associations
                IPeerNode peerNode = getPeerModel();
                // Points PeerInstance back at local_peer, the same fallback that launch uses when
                // no agent peer is found.
                peerNode.setProperty("PeerInstance", peerNode.getProperty("local_peer")); //$NON-NLS-1$ //$NON-NLS-2$
                if (locatorListener != null) Protocol.getLocator().removeListener(locatorListener);
                // Clearing the field keeps a later launch from removing a listener that is already
                // gone.
                locatorListener = null;
            }
        }, monitor);
    }

    @Override
    protected int waitForServerPropertiesTimeout() {
        // Fixed value of 60000 for waiting on the agent's server properties, replacing the base
        // class's value.
        return 60000;
    }
}
