package com.belretec.te.tcf.core.utils;

import com.belretec.te.tcf.core.nat.NetworkPortTranslationEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Utils class for NAT port translation entries
 */
public final class NATUtils {

	/**
	 * Decode the given encoded NAT port translation entries to
	 * NetworkPortTranslationEntry array.
	 *
	 * @param nat The encoded NAT port translation entries.
	 * @return The decoded network port translation entries. Must not be <code>null</code>.
	 */
	public static NetworkPortTranslationEntry[] decodeNAT(String nat) {
		List<NetworkPortTranslationEntry> entries = new ArrayList<NetworkPortTranslationEntry>();
		// Null or blank input yields an empty array, never null.
		if(nat != null && nat.trim().length() > 0) {
			// Entries are separated by ';'. Blank segments, such as those from ";;" or a trailing
			// ';', are skipped.
			String[] params = nat.split(";"); //$NON-NLS-1$
	        for (String param : params) {
	        	if(param != null && param.trim().length() > 0) {
	        		entries.add(new NetworkPortTranslationEntry(param));
	        	}
	        }
		}
		return entries.toArray(new NetworkPortTranslationEntry[entries.size()]);
	}

	/**
	 * Encode the given network port translation entries to
	 * a string.
	 *
	 * @param entries The network port translation entries. Must not be <code>null</code>.
	 * @return The encoded network port translation entries.
	 */
	public static String encodeNAT(NetworkPortTranslationEntry[] entries) {
		StringBuilder buffer = new StringBuilder();
		if(entries != null && entries.length > 0) {
	        for (NetworkPortTranslationEntry entry : entries) {
	        	// The ';' separator is written only between entries, never before the first.
	        	if(buffer.length() > 0) {
	        		buffer.append(";"); //$NON-NLS-1$
	        	}
	    		// The protocol is always written in lower case, so "TCP" encodes as "tcp".
	    		buffer.append(entry.protocol.toLowerCase());
	    		buffer.append(":"); //$NON-NLS-1$
	    		buffer.append(entry.remote);
	    		// The colon for the local part is written whenever local or name is set, so the
	    		// name keeps its field position. For example, protocol "TCP", remote "22", no
	    		// local and name "ssh" encodes as "tcp:22::ssh".
	    		if((entry.local != null && entry.local.trim().length() > 0)
	    				|| (entry.name != null && entry.name.trim().length() > 0)) {
		    		buffer.append(":"); //$NON-NLS-1$
	    			if(entry.local != null && entry.local.trim().length() > 0) {
			    		buffer.append(entry.local);
	    			}
	    		}
	    		if(entry.name != null && entry.name.trim().length() > 0) {
		    		buffer.append(":"); //$NON-NLS-1$
		    		buffer.append(entry.name);
	    		}
	        }
		}
		// Returns null rather than an empty string when nothing was written, for example for a
		// null or empty array.
		return buffer.length() > 0 ? buffer.toString() : null;
	}
}
