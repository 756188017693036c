/* Stand-in for Target Explorer's peer model interface, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.interfaces.nodes;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.tcf.te.tcf.locator.interfaces.IPeerModelListener;

/**
 * The configured peers, read from the static peers folder.
 */
public interface IPeerModel extends IAdaptable {
	IPeerNode[] getPeerNodes();

	/** The model service of the type (lookup, refresh), or null. */
	<V> V getService(Class<V> serviceInterface);

	void addListener(IPeerModelListener listener);

	void removeListener(IPeerModelListener listener);
}
