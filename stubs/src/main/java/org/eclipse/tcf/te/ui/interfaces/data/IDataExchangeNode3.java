/* Stand-in for Target Explorer's data exchange node (removal) interface, written from the callers in this project. */
package org.eclipse.tcf.te.ui.interfaces.data;

import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;

/**
 * A data exchange node that can remove its own keys from a properties container.
 */
public interface IDataExchangeNode3 {
	void removeData(IPropertiesContainer data);
}
