/* Stand-in for TCF's peer interface, written from the callers in this project. */
package org.eclipse.tcf.protocol;

import java.util.Map;

/**
 * A communication end point: its attributes and a way to open a channel to it.
 */
public interface IPeer {
	String ATTR_ID = "ID"; //$NON-NLS-1$
	String ATTR_NAME = "Name"; //$NON-NLS-1$
	String ATTR_OS_NAME = "OSName"; //$NON-NLS-1$
	String ATTR_TRANSPORT_NAME = "TransportName"; //$NON-NLS-1$
	String ATTR_IP_HOST = "Host"; //$NON-NLS-1$
	String ATTR_IP_PORT = "Port"; //$NON-NLS-1$

	Map<String, String> getAttributes();

	String getID();

	String getName();

	/**
	 * Opens a channel to the peer. Must be called on the dispatch thread; the listeners
	 * added to the channel are told on the dispatch thread when it opens or closes.
	 */
	IChannel openChannel();
}
