/*
 * Builds the ShD agent's extra command-line option and marks the agent as one that does not end
 * itself when idle.
 */
package com.belretec.te.tcf.core.shd;

import com.belretec.te.tcf.core.agents.AbstractAgentLauncher;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

public class ShdAgentLauncher extends AbstractAgentLauncher {
    public ShdAgentLauncher(IPeerNode peerModel, IPath path) {
        super(peerModel, path);
    }
    
    @Override
    protected void addCustomArguments(List<String> command, IPeerNode peerModel) {
        Assert.isTrue(Protocol.isDispatchThread(), "Illegal Thread Access"); //$NON-NLS-1$
        Assert.isNotNull(command);
        Assert.isNotNull(peerModel);
        
        // For port 1534 and peer id abc, the option is -sTCP::1534;ClientID=abc. A port of -1
        // leaves the port blank, giving -sTCP::;ClientID=abc.
        int port = getFreePort();
        String accessId = peerModel.getPeerId();
        
        StringBuilder option = new StringBuilder();
        option.append("-sTCP::"); //$NON-NLS-1$
        option.append(port != -1 ? port : ""); //$NON-NLS-1$
        option.append(";ClientID"); //$NON-NLS-1$
        option.append("="); //$NON-NLS-1$
        option.append(accessId);
        
        addToCommand(command, option.toString());
    }
    
	@Override
    protected boolean isAutoTerminatingOnInactivity() {
	    return false;
	}
}
