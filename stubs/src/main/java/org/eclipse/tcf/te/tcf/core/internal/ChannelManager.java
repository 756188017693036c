/* Stand-in for Target Explorer's channel manager, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.core.internal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.callback.AsyncCallbackCollector;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.tcf.core.async.CallbackInvocationDelegate;
import org.eclipse.tcf.te.tcf.core.interfaces.IChannelManager;
import org.eclipse.tcf.te.tcf.core.va.AbstractExternalValueAdd;
import org.eclipse.tcf.te.tcf.core.va.ValueAddManager;
import org.eclipse.tcf.te.tcf.log.core.manager.LogManager;

/**
 * Keeps one shared channel per peer (counting its users) and any number of forced new ones.
 * Before a channel is opened, the value-adds bound to the peer are started. All work is done on
 * the dispatch thread.
 */
public class ChannelManager implements IChannelManager {
	// Shared channels by peer id, and their user counts
	private final Map<String, IChannel> shared = new HashMap<String, IChannel>();
	private final Map<IChannel, Integer> refCounts = new HashMap<IChannel, Integer>();
	// All open channels with the peer they go to
	private final Map<IChannel, IPeer> peers = new HashMap<IChannel, IPeer>();

	@Override
	public void openChannel(final IPeer peer, final Map<String, Boolean> flags, final DoneOpenChannel done) {
		if (!Protocol.isDispatchThread()) {
			Protocol.invokeLater(() -> openChannel(peer, flags, done));
			return;
		}
		// This stub never reads FLAG_NO_PATH_MAP and applies no path map to the channels it opens,
		// unlike Target Explorer's channel manager, which applies the context's path map to a
		// newly opened channel unless that flag is set.
		final boolean forceNew = flags != null && Boolean.TRUE.equals(flags.get(FLAG_FORCE_NEW));
		if (!forceNew) {
			IChannel channel = shared.get(peer.getID());
			if (channel != null && channel.getState() == IChannel.STATE_OPEN) {
				refCounts.put(channel, Integer.valueOf(refCounts.get(channel).intValue() + 1));
				done.doneOpenChannel(null, channel);
				return;
			}
		}
		if (flags != null && Boolean.TRUE.equals(flags.get(FLAG_NO_VALUE_ADD))) {
			doOpenChannel(peer, forceNew, done);
			return;
		}
		// Start the value-adds bound to the peer first
		AsyncCallbackCollector collector = new AsyncCallbackCollector(new Callback() {
			@Override
			protected void internalDone(Object caller, IStatus status) {
				if (status.isOK()) doOpenChannel(peer, forceNew, done);
				else done.doneOpenChannel(status.getException() != null ? status.getException() : new IOException(status.getMessage()), null);
			}
		}, new CallbackInvocationDelegate());
		for (AbstractExternalValueAdd va : ValueAddManager.getValueAdds(peer)) {
			va.launch(peer.getID(), new AsyncCallbackCollector.SimpleCollectorCallback(collector));
		}
		collector.initDone();
	}

	void doOpenChannel(final IPeer peer, final boolean forceNew, final DoneOpenChannel done) {
		final IChannel channel;
		try {
			channel = peer.openChannel();
		} catch (Throwable e) {
			done.doneOpenChannel(e, null);
			return;
		}
		channel.addChannelListener(new IChannel.IChannelListener() {
			@Override
			public void onChannelOpened() {
				channel.removeChannelListener(this);
				peers.put(channel, peer);
				if (!forceNew) {
					shared.put(peer.getID(), channel);
					refCounts.put(channel, Integer.valueOf(1));
				}
				LogManager.getInstance().log(peer, "Channel opened, remote services: " + channel.getRemoteServices()); //$NON-NLS-1$
				// Forget the channel once it closes
				channel.addChannelListener(new IChannel.IChannelListener() {
					@Override
					public void onChannelOpened() {
					}

					@Override
					public void onChannelClosed(Throwable error) {
						forget(channel);
						LogManager.getInstance().log(peer, "Channel closed" + (error != null ? ": " + error.getMessage() : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}

					@Override
					public void congestionLevel(int level) {
					}
				});
				done.doneOpenChannel(null, channel);
			}

			@Override
			public void onChannelClosed(Throwable error) {
				channel.removeChannelListener(this);
				LogManager.getInstance().log(peer, "Channel open failed: " + error); //$NON-NLS-1$
				done.doneOpenChannel(error != null ? error : new IOException("Channel closed."), null); //$NON-NLS-1$
			}

			@Override
			public void congestionLevel(int level) {
			}
		});
	}

	void forget(IChannel channel) {
		IPeer peer = peers.remove(channel);
		refCounts.remove(channel);
		if (peer != null && shared.get(peer.getID()) == channel) shared.remove(peer.getID());
	}

	@Override
	public void closeChannel(final IChannel channel) {
		if (!Protocol.isDispatchThread()) {
			Protocol.invokeLater(() -> closeChannel(channel));
			return;
		}
		Integer count = refCounts.get(channel);
		if (count != null && count.intValue() > 1) {
			refCounts.put(channel, Integer.valueOf(count.intValue() - 1));
			return;
		}
		forget(channel);
		if (channel.getState() != IChannel.STATE_CLOSED) channel.close();
	}

	@Override
	public void shutdown(final IPeer peer) {
		if (!Protocol.isDispatchThread()) {
			Protocol.invokeLater(() -> shutdown(peer));
			return;
		}
		List<IChannel> channels = new ArrayList<IChannel>();
		for (Map.Entry<IChannel, IPeer> entry : peers.entrySet()) {
			if (entry.getValue().getID().equals(peer.getID())) channels.add(entry.getKey());
		}
		for (IChannel channel : channels) {
			forget(channel);
			channel.close();
		}
		for (AbstractExternalValueAdd va : ValueAddManager.getStarted()) va.shutdown(peer.getID());
	}
}
