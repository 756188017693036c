/* Stand-in for Target Explorer's TCF core entry point, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.core;

import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.tcf.core.interfaces.IChannelManager;
import org.eclipse.tcf.te.tcf.core.internal.ChannelManager;

public final class Tcf {
	private static final IChannelManager channelManager = new ChannelManager();

	public static IChannelManager getChannelManager() {
		return channelManager;
	}

	/** The framework runs while its dispatch queue exists. */
	public static boolean isRunning() {
		return Protocol.getEventQueue() != null;
	}
}
