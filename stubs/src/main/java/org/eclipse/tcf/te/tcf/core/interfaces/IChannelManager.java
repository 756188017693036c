/* Stand-in for Target Explorer's channel manager interface, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.core.interfaces;

import java.util.Map;

import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IPeer;

/**
 * Opens, shares and closes channels to peers.
 */
public interface IChannelManager {
	/** Open a new channel even if a shared one to the peer is open. */
	String FLAG_FORCE_NEW = "forceNew"; //$NON-NLS-1$
	/** Do not apply the path map to the channel. */
	String FLAG_NO_PATH_MAP = "noPathMap"; //$NON-NLS-1$
	/** Do not start the value-adds bound to the peer. */
	String FLAG_NO_VALUE_ADD = "noValueAdd"; //$NON-NLS-1$

	interface DoneOpenChannel {
		void doneOpenChannel(Throwable error, IChannel channel);
	}

	/** Opens (or shares) a channel to the peer; flags may be null. Done is called on the dispatch thread. */
	void openChannel(IPeer peer, Map<String, Boolean> flags, DoneOpenChannel done);

	/** Releases the channel; a shared channel is closed when its last user releases it. */
	void closeChannel(IChannel channel);

	/** Closes all channels to the peer and stops its value-adds. */
	void shutdown(IPeer peer);
}
