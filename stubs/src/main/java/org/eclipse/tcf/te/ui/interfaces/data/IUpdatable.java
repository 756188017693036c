/* Stand-in for Target Explorer's updatable node interface, written from the callers in this project. */
package org.eclipse.tcf.te.ui.interfaces.data;

import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;

/**
 * A UI node that updates itself from, or adds its state to, a properties container.
 */
public interface IUpdatable {
	void updateData(IPropertiesContainer data);
}
