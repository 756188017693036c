/* Stand-in for TCF's channel interface, written from the callers in this project. */
package org.eclipse.tcf.protocol;

import java.util.Collection;

/**
 * A connection to a peer.
 */
public interface IChannel {
	int STATE_OPENING = 0;
	int STATE_OPEN = 1;
	int STATE_CLOSED = 2;

	/**
	 * Channel listener, called on the dispatch thread.
	 */
	interface IChannelListener {
		void onChannelOpened();

		void onChannelClosed(Throwable error);

		void congestionLevel(int level);
	}

	int getState();

	/**
	 * Returns the names of the services the remote peer offers (empty until open).
	 */
	Collection<String> getRemoteServices();

	void addChannelListener(IChannelListener listener);

	void removeChannelListener(IChannelListener listener);

	void close();
}
