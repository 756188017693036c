/* Stand-in for Target Explorer's locator model interface, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.interfaces.nodes;

/**
 * The peers the locator reported.
 */
public interface ILocatorModel {
	ILocatorNode[] getLocatorNodes();

	/** The model service of the type (lookup), or null. */
	<V> V getService(Class<V> serviceInterface);
}
