/* Stand-in for TCF's transient peer, written from the callers in this project. */
package org.eclipse.tcf.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IPeer;

/**
 * A peer made from a map of attributes.
 */
public class TransientPeer implements IPeer {
	protected final Map<String, String> attrs;

	public TransientPeer(Map<String, String> attrs) {
		this.attrs = Collections.unmodifiableMap(new HashMap<String, String>(attrs));
	}

	@Override
	public Map<String, String> getAttributes() {
		return attrs;
	}

	@Override
	public String getID() {
		return attrs.get(ATTR_ID);
	}

	@Override
	public String getName() {
		return attrs.get(ATTR_NAME);
	}

	@Override
	public IChannel openChannel() {
		return new ChannelTCP(this);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + attrs;
	}
}
