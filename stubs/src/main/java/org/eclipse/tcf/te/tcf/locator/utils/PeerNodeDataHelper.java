/* Stand-in for Target Explorer's peer node data helper, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.tcf.protocol.JSON;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelLookupService;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;

/**
 * Encodes a list of peer nodes as a JSON list of peer ids, and back (ids not in the peer model
 * are dropped).
 */
public class PeerNodeDataHelper {

	public static String encodeContextList(IPeerNode[] nodes) {
		List<String> ids = new ArrayList<String>();
		for (IPeerNode node : nodes) ids.add(node.getPeerId());
		return JSON.toJSON(ids);
	}

	public static IPeerNode[] decodeContextList(String encoded) {
		List<IPeerNode> nodes = new ArrayList<IPeerNode>();
		if (encoded != null && encoded.trim().length() > 0) {
			try {
				for (Object id : (List<?>)JSON.parseOne(encoded.getBytes(StandardCharsets.UTF_8))) {
					IPeerNode node = ModelManager.getPeerModel().getService(IPeerModelLookupService.class).lkupPeerModelById(String.valueOf(id));
					if (node != null) nodes.add(node);
				}
			} catch (IOException | ClassCastException e) { /* not a context list: no contexts */ }
		}
		return nodes.toArray(new IPeerNode[nodes.size()]);
	}
}
