/* Stand-in for Target Explorer's peer model, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.nodes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.services.ILocator;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.core.peers.Peer;
import org.eclipse.tcf.te.tcf.locator.interfaces.IPeerModelListener;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerModel;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelLookupService;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelRefreshService;
import org.eclipse.tcf.te.tcf.locator.model.ModelLocationUtil;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;

/**
 * The configured peers: one node per "*.peer" file of the static peers folder. The model is its
 * own lookup and refresh service; refresh reads the files at once and tells listeners and the
 * callback on the dispatch thread.
 */
public class PeerModel extends PlatformObject implements IPeerModel, IPeerModelLookupService, IPeerModelRefreshService {
	private final Map<String, IPeerNode> nodes = new LinkedHashMap<String, IPeerNode>();
	private final List<IPeerModelListener> listeners = new CopyOnWriteArrayList<IPeerModelListener>();

	@Override
	public synchronized IPeerNode[] getPeerNodes() {
		return nodes.values().toArray(new IPeerNode[nodes.size()]);
	}

	@Override
	public <V> V getService(Class<V> serviceInterface) {
		// Only the lookup and refresh services are found, because this stub implements them
		// itself; any other service interface gives null in this stub, while Target Explorer's
		// peer model also offers further model services, such as its update and query services.
		return serviceInterface.isInstance(this) ? serviceInterface.cast(this) : null;
	}

	@Override
	public void addListener(IPeerModelListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	@Override
	public void removeListener(IPeerModelListener listener) {
		listeners.remove(listener);
	}

	@Override
	public synchronized IPeerNode lkupPeerModelById(String id) {
		return nodes.get(id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(ICallback callback) {
		// Read the persisted peers
		Map<String, Map<String, String>> peers = new LinkedHashMap<String, Map<String, String>>();
		File[] files = ModelLocationUtil.getStaticPeersRootLocation().toFile().listFiles((dir, name) -> name.endsWith(".peer")); //$NON-NLS-1$
		IURIPersistenceService service = ServiceManager.getInstance().getService(IURIPersistenceService.class);
		for (File file : files != null ? files : new File[0]) {
			try {
				Map<String, String> attrs = new HashMap<String, String>();
				for (Map.Entry<String, Object> e : ((Map<String, Object>)service.read(null, file.toURI())).entrySet()) {
					if (e.getValue() != null) attrs.put(e.getKey(), e.getValue().toString());
				}
				if (attrs.get(IPeer.ATTR_ID) != null) peers.put(attrs.get(IPeer.ATTR_ID), attrs);
			} catch (IOException | RuntimeException e) {
				Platform.getLog(PeerModel.class).warn("Cannot read " + file + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// Update the nodes
		List<IPeerNode> added = new ArrayList<IPeerNode>();
		List<IPeerNode> removed = new ArrayList<IPeerNode>();
		synchronized (this) {
			for (IPeerNode node : getPeerNodes()) {
				if (!peers.containsKey(node.getPeerId())) removed.add(nodes.remove(node.getPeerId()));
			}
			for (Map<String, String> attrs : peers.values()) {
				IPeerNode node = nodes.get(attrs.get(IPeer.ATTR_ID));
				if (node == null) {
					node = new PeerNode(this, new Peer(attrs));
					nodes.put(node.getPeerId(), node);
					added.add(node);
				} else if (!node.getPeer().getAttributes().equals(attrs)) {
					node.setProperty(IPeerNode.PROPERTY_INSTANCE, new Peer(attrs));
				}
			}
		}
		// Listeners and callback are told on the dispatch thread
		Runnable notify = () -> {
			for (IPeerNode node : removed) {
				for (IPeerModelListener listener : listeners) listener.modelChanged(this, node, false);
			}
			for (IPeerNode node : added) {
				for (IPeerModelListener listener : listeners) listener.modelChanged(this, node, true);
			}
			if (callback != null) callback.done(this, Status.OK_STATUS);
		};
		if (Protocol.isDispatchThread()) notify.run();
		else Protocol.invokeLater(notify);
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// The locator model takes the locator events
		if (adapter == ILocator.LocatorListener.class) return adapter.cast(ModelManager.getLocatorModel());
		return super.getAdapter(adapter);
	}
}
