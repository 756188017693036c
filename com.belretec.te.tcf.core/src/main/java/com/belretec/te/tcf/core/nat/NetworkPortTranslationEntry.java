/*
 * Models one port translation rule as protocol, remote port, local port and name, built from
 * fields, from a copy, or from a colon-separated string in the format toString writes. Equality
 * and hashing treat the protocol case-insensitively. Ordering sorts by protocol first, then by
 * numeric remote port.
 */
package com.belretec.te.tcf.core.nat;

import org.eclipse.core.runtime.Assert;

/**
 * A network port translation entry (protocol, remote port, local port and name).
 */
public class NetworkPortTranslationEntry implements Comparable<NetworkPortTranslationEntry>{
	// DATA
	public String protocol = "TCP"; //$NON-NLS-1$
	public String remote = null;
	public String local = null;
	public String name = null;

	public NetworkPortTranslationEntry() {
		this("TCP", null, null, null); //$NON-NLS-1$
	}

	/**
	 * Splits at most four ways, so a name may itself contain colons; e.g. "udp:0x10:20:a:b" gives
	 * protocol "udp", remote "0x10", local "20" and name "a:b", and any absent part keeps its
	 * field default.
	 */
	public NetworkPortTranslationEntry(String entry) {
		Assert.isNotNull(entry);
		// Encoded as "protocol:remote:local:name"
		String params[] = entry.trim().split(":", 4); //$NON-NLS-1$
		if (params.length > 0) {
			protocol = params[0];
		}
		if (params.length > 1) {
			remote = params[1];
		}
		if (params.length > 2) {
			local = params[2];
		}
		if (params.length > 3) {
			name = params[3];
		}
	}

	public NetworkPortTranslationEntry(String protocol, String remote, String local, String name) {
		// This constructor upper-cases the protocol and maps a null protocol to "TCP".
		this.protocol = (protocol != null) ? protocol.toUpperCase() : "TCP"; //$NON-NLS-1$
		this.remote = remote;
		this.local = local;
		this.name = name;
	}

	public NetworkPortTranslationEntry(NetworkPortTranslationEntry entry) {
		// A null source leaves the field defaults: protocol "TCP" and the rest null.
		if (entry != null) {
			protocol = entry.protocol;
			remote = entry.remote;
			local = entry.local;
			name = entry.name;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof NetworkPortTranslationEntry) {
			NetworkPortTranslationEntry entry = (NetworkPortTranslationEntry)obj;
			if (protocol.toUpperCase().equals(entry.protocol.toUpperCase()) &&
				(remote != null ? remote.equals(entry.remote) : entry.remote == null) &&
				(local != null ? local.equals(entry.local) : entry.local == null) &&
				(name != null ? name.equals(entry.name) : entry.name == null)) {
				return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((local == null) ? 0 : local.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		// Upper-cased here so that hashes agree with the case-insensitive protocol test in equals.
		result = prime * result + ((protocol == null) ? 0 : protocol.toUpperCase().hashCode());
		result = prime * result + ((remote == null) ? 0 : remote.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(NetworkPortTranslationEntry entry) {
		if (protocol.toUpperCase().equals(entry.protocol.toUpperCase())){
			// Integer.decode accepts decimal, 0x-prefixed hex or leading-zero octal, so "0x10"
			// sorts as 16, before "20"; both remote values must be decodable numbers.
			return (Integer.decode(remote).compareTo(Integer.decode(entry.remote)));
		} else {
			return (protocol.toUpperCase().compareTo(entry.protocol.toUpperCase()));
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
	    // A null local or name is written as empty text, e.g. "TCP:1534::".
	    return protocol + ":" + remote + ":" + (local != null ? local : "") + ":" + (name != null ? name : ""); //$//$NON-NLS-4$
	}
}
