/* Stand-in for Target Explorer's peer data helper, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.core.util.persistence;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.tcf.core.TransientPeer;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.JSON;

/**
 * Encodes a list of peers as a JSON list of attribute maps, and back.
 */
public class PeerDataHelper {

	public static String encodePeerList(IPeer[] peers) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (IPeer peer : peers) list.add(peer.getAttributes());
		return JSON.toJSON(list);
	}

	@SuppressWarnings("unchecked")
	public static IPeer[] decodePeerList(String encoded) {
		List<IPeer> peers = new ArrayList<IPeer>();
		if (encoded != null && encoded.trim().length() > 0) {
			try {
				for (Object attrs : (List<Object>)JSON.parseOne(encoded.getBytes(StandardCharsets.UTF_8))) {
					peers.add(new TransientPeer((Map<String, String>)attrs));
				}
			} catch (IOException e) { /* not a peer list: no peers */ }
		}
		return peers.toArray(new IPeer[peers.size()]);
	}
}
