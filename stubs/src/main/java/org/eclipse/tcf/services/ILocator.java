/* Stand-in for TCF's locator service interface, written from the callers in this project. */
package org.eclipse.tcf.services;

import org.eclipse.tcf.protocol.IPeer;

/**
 * The locator: keeps listeners told about peers coming and going.
 */
public interface ILocator {

	interface LocatorListener {
		void peerAdded(IPeer peer);

		void peerChanged(IPeer peer);

		void peerRemoved(String id);

		void peerHeartBeat(String id);
	}

	void addListener(LocatorListener listener);

	void removeListener(LocatorListener listener);
}
