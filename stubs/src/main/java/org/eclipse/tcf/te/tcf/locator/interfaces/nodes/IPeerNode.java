/* Stand-in for Target Explorer's peer node interface, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.interfaces.nodes;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.te.core.interfaces.IConnectable;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;

/**
 * A configured peer (connection) in the peer model. The peer is held in property "PeerInstance".
 */
public interface IPeerNode extends IPropertiesContainer, IConnectable, IAdaptable {
	/** Property holding the peer. */
	String PROPERTY_INSTANCE = "PeerInstance"; //$NON-NLS-1$
	/** Property holding the connect state. */
	String PROPERTY_CONNECT_STATE = "ConnectState"; //$NON-NLS-1$

	IPeer getPeer();

	String getPeerId();

	/** The peer attribute "Type". */
	String getPeerType();

	String getName();

	boolean isValid();

	boolean isVisible();

	void setConnectState(int state);

	/** Whether the connect state may change to 11 (connect) or 1 (disconnect). */
	boolean isConnectStateChangeAllowed(int action);

	/** Runs the "connect" (action 11) or "disconnect" (action 1) step group. */
	void changeConnectState(int action, ICallback callback, IProgressMonitor monitor);
}
