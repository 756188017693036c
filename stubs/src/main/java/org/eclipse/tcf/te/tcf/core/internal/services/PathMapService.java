/* Stand-in for Target Explorer's path map service, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.core.internal.services;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.tcf.protocol.JSON;
import org.eclipse.tcf.services.IPathMap;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.services.AbstractService;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.core.interfaces.IPathMapGeneratorService;
import org.eclipse.tcf.te.tcf.core.interfaces.IPathMapService;
import org.eclipse.tcf.te.tcf.core.peers.Peer;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelLookupService;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.tcf.util.TCFPathMapRule;

/**
 * The path map of a peer node: the rules configured in peer attribute "PathMap" (a JSON list of
 * rule properties, persisted with a saved peer) followed by the rules of the path map generator.
 */
public class PathMapService extends AbstractService implements IPathMapService {

	private static IPeerNode getNode(Object context) {
		return context instanceof IPeerNode ? (IPeerNode)context : Platform.getAdapterManager().getAdapter(context, IPeerNode.class);
	}

	@SuppressWarnings("unchecked")
	private static List<IPathMap.PathMapRule> getConfigured(IPeerNode node) {
		List<IPathMap.PathMapRule> rules = new ArrayList<IPathMap.PathMapRule>();
		String encoded = node.getPeer().getAttributes().get("PathMap"); //$NON-NLS-1$
		if (encoded != null) {
			try {
				for (Object props : (List<Object>)JSON.parseOne(encoded.getBytes(StandardCharsets.UTF_8))) {
					rules.add(new TCFPathMapRule((Map<String, Object>)props));
				}
			} catch (IOException | ClassCastException e) { /* no valid rules */ }
		}
		return rules;
	}

	private static void setConfigured(IPeerNode node, List<IPathMap.PathMapRule> rules) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (IPathMap.PathMapRule rule : rules) list.add(rule.getProperties());
		Map<String, String> attrs = new HashMap<String, String>(node.getPeer().getAttributes());
		attrs.put("PathMap", JSON.toJSON(list)); //$NON-NLS-1$
		Peer peer = new Peer(attrs);
		node.setProperty(IPeerNode.PROPERTY_INSTANCE, peer);
		// Only a saved connection (a node of the peer model) is written; another node keeps its path map in memory
		if (ModelManager.getPeerModel().getService(IPeerModelLookupService.class).lkupPeerModelById(node.getPeerId()) != node) return;
		try {
			ServiceManager.getInstance().<IURIPersistenceService>getService(IURIPersistenceService.class).write(peer, null);
		} catch (IOException e) {
			Platform.getLog(PathMapService.class).error("Cannot save the path map of " + node.getName(), e); //$NON-NLS-1$
		}
	}

	private static void addMissing(List<IPathMap.PathMapRule> rules, IPathMap.PathMapRule[] more) {
		if (more != null) {
			for (IPathMap.PathMapRule rule : more) if (!rules.contains(rule)) rules.add(rule);
		}
	}

	@Override
	public IPathMap.PathMapRule[] getPathMap(Object context) {
		IPeerNode node = getNode(context);
		if (node == null) return null;
		List<IPathMap.PathMapRule> rules = getConfigured(node);
		IPathMapGeneratorService generator = ServiceManager.getInstance().getService(node, IPathMapGeneratorService.class);
		if (generator != null) addMissing(rules, generator.getPathMap(node));
		return rules.toArray(new IPathMap.PathMapRule[rules.size()]);
	}

	@Override
	public synchronized IPathMap.PathMapRule addPathMap(Object context, String source, String destination) {
		IPeerNode node = getNode(context);
		Map<String, Object> props = new LinkedHashMap<String, Object>();
		props.put(IPathMap.PROP_SOURCE, source);
		props.put(IPathMap.PROP_DESTINATION, destination);
		IPathMap.PathMapRule rule = new TCFPathMapRule(props);
		List<IPathMap.PathMapRule> rules = getConfigured(node);
		addMissing(rules, new IPathMap.PathMapRule[] { rule });
		setConfigured(node, rules);
		return rule;
	}

	@Override
	public synchronized void removePathMap(Object context, IPathMap.PathMapRule... toRemove) {
		IPeerNode node = getNode(context);
		List<IPathMap.PathMapRule> rules = getConfigured(node);
		rules.removeAll(Arrays.asList(toRemove));
		setConfigured(node, rules);
	}

	@Override
	public synchronized void generateSourcePathMappings(Object context) {
		IPeerNode node = getNode(context);
		IPathMapGeneratorService generator = ServiceManager.getInstance().getService(node, IPathMapGeneratorService.class);
		if (node == null || generator == null) return;
		List<IPathMap.PathMapRule> rules = getConfigured(node);
		addMissing(rules, generator.getSourcePathMap(node));
		setConfigured(node, rules);
	}
}
