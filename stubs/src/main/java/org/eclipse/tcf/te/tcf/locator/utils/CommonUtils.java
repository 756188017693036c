/* Stand-in for Target Explorer's locator common utilities, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.utils;

import java.util.Map;

import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * Reads the type, sub-type and mode of connection data: for a peer node from its peer's
 * attributes, else from the container.
 */
public class CommonUtils {

	private static String get(IPropertiesContainer data, String key) {
		return data instanceof IPeerNode ? ((IPeerNode)data).getPeer().getAttributes().get(key) : data.getStringProperty(key);
	}

	public static String getType(IPropertiesContainer data) {
		return get(data, "Type"); //$NON-NLS-1$
	}

	/** The sub-type, "real" if not set. */
	public static String getSubType(IPropertiesContainer data) {
		String subType = get(data, "SubType"); //$NON-NLS-1$
		return subType != null ? subType : "real"; //$NON-NLS-1$
	}

	/** The mode, "run" if not set. */
	public static String getMode(IPropertiesContainer data) {
		String mode = get(data, "Mode"); //$NON-NLS-1$
		return mode != null ? mode : "run"; //$NON-NLS-1$
	}

	/** The warnings of the peer node (property "Warnings": key to text), or null. */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getPeerWarnings(IPeerNode peerNode) {
		return (Map<String, String>)peerNode.getProperty("Warnings"); //$NON-NLS-1$
	}

	/** Where the warning with the key comes from (property "WarningOrigin" + key), or null. */
	public static String getPeerWarningOrigin(IPeerNode peerNode, String key) {
		return peerNode.getStringProperty("WarningOrigin" + key); //$NON-NLS-1$
	}
}
