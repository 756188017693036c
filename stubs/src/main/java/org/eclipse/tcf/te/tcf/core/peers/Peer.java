/* Stand-in for Target Explorer's peer, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.core.peers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.tcf.core.TransientPeer;

/**
 * A peer whose attributes can be replaced.
 */
public class Peer extends TransientPeer {
	private Map<String, String> attributes;

	public Peer(Map<String, String> attrs) {
		super(attrs);
		attributes = this.attrs;
	}

	@Override
	public Map<String, String> getAttributes() {
		return attributes;
	}

	@Override
	public String getID() {
		return attributes.get(ATTR_ID);
	}

	@Override
	public String getName() {
		return attributes.get(ATTR_NAME);
	}

	public void updateAttributes(Map<String, String> attrs) {
		attributes = Collections.unmodifiableMap(new HashMap<String, String>(attrs));
	}
}
