/* Stand-in for Target Explorer's data exchange node interface, written from the callers in this project. */
package org.eclipse.tcf.te.ui.interfaces.data;

import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;

/**
 * A UI node that fills its widgets from, and writes them back to, a properties container.
 */
public interface IDataExchangeNode {
	void setupData(IPropertiesContainer data);
	void extractData(IPropertiesContainer data);
}
