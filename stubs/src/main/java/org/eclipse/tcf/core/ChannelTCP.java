/* Stand-in for TCF's TCP channel, written from the callers in this project. */
package org.eclipse.tcf.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.JSON;
import org.eclipse.tcf.protocol.Protocol;

/**
 * Channel to a peer with transport "TCP" (attributes Host and Port), speaking the line protocol
 * of the stand-in agent (tcf.stubs.agent.Agent): on connect the agent sends one line
 * <code>Services ["Locator",...]</code>; the connection then stays open until either side
 * closes it. Listeners are called on the dispatch thread.
 */
public class ChannelTCP implements IChannel {
	private final List<IChannelListener> listeners = new ArrayList<IChannelListener>();
	private volatile int state = STATE_OPENING;
	private Collection<String> services = Collections.emptyList();
	private volatile Socket socket;

	public ChannelTCP(IPeer peer) {
		final Map<String, String> attrs = peer.getAttributes();
		Thread reader = new Thread("TCF Channel " + peer.getID()) { //$NON-NLS-1$
			@Override
			public void run() {
				Throwable error;
				try {
					if (!"TCP".equals(attrs.get(IPeer.ATTR_TRANSPORT_NAME))) throw new IOException("Unsupported transport: " + attrs.get(IPeer.ATTR_TRANSPORT_NAME)); //$NON-NLS-1$ //$NON-NLS-2$
					socket = new Socket(attrs.get(IPeer.ATTR_IP_HOST), Integer.parseInt(attrs.get(IPeer.ATTR_IP_PORT)));
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					String line = in.readLine();
					if (line == null || !line.startsWith("Services ")) throw new IOException("Unexpected greeting from peer: " + line); //$NON-NLS-1$ //$NON-NLS-2$
					@SuppressWarnings("unchecked")
					final Collection<String> list = (Collection<String>)JSON.parseOne(line.substring(9).getBytes(StandardCharsets.UTF_8));
					Protocol.invokeLater(() -> opened(list));
					while (in.readLine() != null) { /* nothing else is sent */ }
					error = new IOException("Connection closed by peer"); //$NON-NLS-1$
				} catch (Throwable e) {
					error = e;
				}
				final Throwable e = error;
				Protocol.invokeLater(() -> closed(e));
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	void opened(Collection<String> list) {
		if (state != STATE_OPENING) return;
		services = Collections.unmodifiableCollection(list);
		state = STATE_OPEN;
		for (IChannelListener l : new ArrayList<IChannelListener>(listeners)) l.onChannelOpened();
	}

	void closed(Throwable error) {
		if (state == STATE_CLOSED) return;
		state = STATE_CLOSED;
		try {
			if (socket != null) socket.close();
		} catch (IOException e) { /* ignored on purpose */ }
		for (IChannelListener l : new ArrayList<IChannelListener>(listeners)) l.onChannelClosed(error);
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public Collection<String> getRemoteServices() {
		return services;
	}

	@Override
	public void addChannelListener(IChannelListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeChannelListener(IChannelListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void close() {
		closed(null);
	}
}
