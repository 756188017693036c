/* Stand-in for Target Explorer's IP address utility, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.utils.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Addresses and names of this host, read from its network interfaces.
 */
public final class IPAddressUtil {
	private static final IPAddressUtil instance = new IPAddressUtil();

	public static IPAddressUtil getInstance() {
		return instance;
	}

	// The addresses of the interfaces that are up, loopback or not.
	private List<InetAddress> addresses(boolean loopback) {
		List<InetAddress> list = new ArrayList<InetAddress>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp()) continue;
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (a.isLoopbackAddress() == loopback) list.add(a);
				}
			}
		} catch (SocketException e) { /* no interfaces readable: empty list */ }
		return list;
	}

	private String first(boolean loopback, boolean ipv4) {
		for (InetAddress a : addresses(loopback)) {
			if (!ipv4 || a instanceof Inet4Address) return a.getHostAddress();
		}
		return null;
	}

	/**
	 * Returns the first IPv4 loopback address, or <code>null</code>.
	 */
	public String getIPv4LoopbackAddress() {
		return first(true, true);
	}

	/**
	 * Returns the first non-loopback IPv4 address, or <code>null</code>.
	 */
	public String getIPv4CanonicalAddress() {
		return first(false, true);
	}

	/**
	 * Returns the first non-loopback address, or <code>null</code>.
	 */
	public String getCanonicalAddress() {
		return first(false, false);
	}

	/**
	 * Returns the canonical host names of the non-loopback addresses.
	 */
	public String[] getCanonicalHostNames() {
		Set<String> names = new LinkedHashSet<String>();
		for (InetAddress a : addresses(false)) names.add(a.getCanonicalHostName());
		return names.toArray(new String[names.size()]);
	}
}
