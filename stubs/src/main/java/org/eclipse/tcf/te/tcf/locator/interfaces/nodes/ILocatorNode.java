/* Stand-in for Target Explorer's locator node interface, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.interfaces.nodes;

import org.eclipse.tcf.protocol.IPeer;

/**
 * A peer the locator reported.
 */
public interface ILocatorNode {
	IPeer getPeer();
}
