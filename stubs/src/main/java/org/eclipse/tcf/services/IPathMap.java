/* Stand-in for TCF's path map service interface, written from the callers in this project. */
package org.eclipse.tcf.services;

import java.util.Map;

/**
 * Path map rule properties and the rule type.
 */
public interface IPathMap {
	String PROP_SOURCE = "Source"; //$NON-NLS-1$
	String PROP_DESTINATION = "Destination"; //$NON-NLS-1$
	String PROP_PROTOCOL = "Protocol"; //$NON-NLS-1$

	/**
	 * A path map rule: source path to destination path, optionally for one protocol.
	 */
	interface PathMapRule {
		Map<String, Object> getProperties();

		String getSource();

		String getDestination();

		String getProtocol();
	}
}
