package com.belretec.te.tcf.core.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.tcf.core.TransientPeer;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.tcf.core.util.persistence.PeerDataHelper;

/**
 * Checks and decodes target addresses: "[transport:]host[:port]", optionally led by proxies
 * ("proxy / target").
 */
public class TargetAddressHelper {

	public static String getDefaultTransport(boolean isProxy) {
		return "TCP";
	}

	public static String getDefaultPort(boolean isProxy) {
		return "1534";
	}

	public static String getTransportRegex(boolean isProxy) {
		// The transport match is case-insensitive and allows blanks around the name.
		return "((?i)\\s*TCP\\s*)";
	}

	public static String getAddressPartRegex(boolean isProxy) {
		return "((" + getTransportRegex(isProxy)+":)?" +
				"((\\s*([0-1]?[0-9]{1,2}|2[0-4][0-9]|25[0-5])(\\.([0-1]?[0-9]{1,2}|2[0-4][0-9]|25[0-5])){3}[ ]*\\s*)|" +
				"(\\s*([a-zA-Z]([a-zA-Z0-9-_]*[a-zA-Z0-9])?)(\\.([a-zA-Z]([a-zA-Z0-9-_]*[a-zA-Z0-9])?))*[ ]*\\s*))" +
				"(:"+"(\\s*(([1-9][0-9]{0,3})|([1-5][0-9][0-9][0-9][0-9])|(6[0-4][0-9][0-9][0-9])|(65[0-4][0-9][0-9])|(655[0-2][0-9])|(6553[0-5]))\\s*)"+ ")?" +")";
	}

	/**
	 * The address regex with proxies allowed.
	 */
	public static String getAddressRegex() {
		return getAddressRegex(true);
	}

	public static String getAddressRegex(boolean proxyAllowed) {
		if (proxyAllowed) {
			// With proxies allowed, the first part is matched with the proxy rules and every
			// following "/"-separated part with the target rules. A single address with no slash
			// is therefore matched only by the proxy rules.
			return getAddressPartRegex(true) + "(/" + getAddressPartRegex(false) +")*";
		} else {
			return getAddressPartRegex(false);
		}
	}

	/**
	 * Sets the peer properties from the given string, proxies allowed.
	 */
	public static void decodeAddress(String address, IPropertiesContainer data) {
		decodeAddress(address, data, true);
	}

	/**
	 * Sets the peer properties from the given string.
	 *
	 * @param address The address string. Must not be <code>null</code>.
	 * @param data The peer properties container. Must not be <code>null</code>.
	 * @param proxyAllowed If proxies may stand before the target ("proxy / target").
	 */
	public static void decodeAddress(String address, IPropertiesContainer data, boolean proxyAllowed) {
		// Split the proxy and target part
		String[] addresses = address.split("\\s*/\\s*"); //$NON-NLS-1$
		// Text that fails the full pattern clears all address properties instead of keeping a
		// partial result. The last slash-separated part is the target, and every earlier part is a
		// proxy.
		if (addresses.length != 0 && address.matches(getAddressRegex(proxyAllowed))) {
			// Split the proxies
			List<IPeer> proxies = new ArrayList<IPeer>();
			if (addresses.length > 1) {
				for (int i = 0; i < addresses.length-1; i++) {
					// Setup proxy instance
					Map<String, String> proxyAddr = splitAddressPart(addresses[i], true);
					proxies.add(new TransientPeer(proxyAddr));
				}
			}
			// Apply the proxies
			data.setProperty("Proxies", proxies.isEmpty() ? null : PeerDataHelper.encodePeerList(proxies.toArray(new IPeer[proxies.size()]))); //$NON-NLS-1$

			// Split the target address
			Map<String, String> targetAddr = splitAddressPart(addresses[addresses.length-1], false);
			// Set the target address attributes
			data.setProperty(IPeer.ATTR_TRANSPORT_NAME, targetAddr.get(IPeer.ATTR_TRANSPORT_NAME));
			data.setProperty(IPeer.ATTR_IP_HOST, targetAddr.get(IPeer.ATTR_IP_HOST));
			data.setProperty(IPeer.ATTR_IP_PORT, targetAddr.get(IPeer.ATTR_IP_PORT));
			// Since splitAddressPart never yields "0" from the text, autoPort is true only when
			// the default port is "0".
			data.setProperty("autoPort", "0".equals(targetAddr.get(IPeer.ATTR_IP_PORT))); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// Clear the proxies
			data.setProperty("Proxies", null); //$NON-NLS-1$
			// Clear the properties
			data.setProperty(IPeer.ATTR_TRANSPORT_NAME, null);
			data.setProperty(IPeer.ATTR_IP_HOST, null);
			data.setProperty(IPeer.ATTR_IP_PORT, null);
		}
	}


	/**
	 * Splits one "transport:host:port" part on colons, trimming around each colon. Each piece is
	 * classified by pattern, and a later piece of the same kind overwrites an earlier one. The
	 * transport test comes first and applies only when there are several pieces, so "tcp:myhost"
	 * gives transport "tcp", while a lone "tcp" is taken as a host name.
	 */
	private static Map<String, String> splitAddressPart(String address, boolean isProxy) {
		Map<String, String> data = new HashMap<String, String>();

		// Split the target address part
		String[] split = address.split("\\s*:\\s*"); //$NON-NLS-1$
		String transport = null;
		String ip = null;
		String port = null;
		for (String part : split) {
			if (part.trim().matches(getTransportRegex(isProxy)) && split.length > 1) {
				transport = part.trim();
				data.put(IPeer.ATTR_TRANSPORT_NAME, transport);
			} else if (part.trim().matches("((\\s*([0-1]?[0-9]{1,2}|2[0-4][0-9]|25[0-5])(\\.([0-1]?[0-9]{1,2}|2[0-4][0-9]|25[0-5])){3}[ ]*\\s*)|(\\s*([a-zA-Z]([a-zA-Z0-9-_]*[a-zA-Z0-9])?)(\\.([a-zA-Z]([a-zA-Z0-9-_]*[a-zA-Z0-9])?))*[ ]*\\s*))")) { //$NON-NLS-1$
				ip = part.trim();
				data.put(IPeer.ATTR_IP_HOST, ip);
			} else if (part.trim().matches("(\\s*(([1-9][0-9]{0,3})|([1-5][0-9][0-9][0-9][0-9])|(6[0-4][0-9][0-9][0-9])|(65[0-4][0-9][0-9])|(655[0-2][0-9])|(6553[0-5]))\\s*)")) { //$NON-NLS-1$
				port = part.trim();
				data.put(IPeer.ATTR_IP_PORT, port);
			}
		}

		// Defaults are filled in only when a host was found, so a part without a host never gets a
		// default transport or port.
		if (data.containsKey(IPeer.ATTR_IP_HOST)) {
			// If the transport name is missing, default to the default transport
			if (!data.containsKey(IPeer.ATTR_TRANSPORT_NAME)) {
				data.put(IPeer.ATTR_TRANSPORT_NAME, getDefaultTransport(isProxy));
			}

			// If the port is missing, default to the default port
			if (!data.containsKey(IPeer.ATTR_IP_PORT)) {
				data.put(IPeer.ATTR_IP_PORT, getDefaultPort(isProxy));
			}
		}

		// Setup the attributes map
		if (!data.isEmpty()) {
			// The id is built even when the host is missing, so a part holding only a port yields
			// an id containing "null", for example "null:null:99".
			String id = data.get(IPeer.ATTR_TRANSPORT_NAME) + ":" + data.get(IPeer.ATTR_IP_HOST) + ":" + data.get(IPeer.ATTR_IP_PORT); //$NON-NLS-1$ //$NON-NLS-2$
			data.put(IPeer.ATTR_ID, id);
		}

		return data;
	}
}
