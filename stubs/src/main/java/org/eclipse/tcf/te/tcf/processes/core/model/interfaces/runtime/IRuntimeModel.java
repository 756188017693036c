/* Stand-in for Target Explorer's process runtime model, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.processes.core.model.interfaces.runtime;

import java.util.List;

import org.eclipse.tcf.te.tcf.processes.core.model.interfaces.IProcessContextNode;

/** The processes of one target, as of the last refresh. */
public interface IRuntimeModel {
	/** The model's service of the given type (e.g. IRuntimeModelRefreshService), or null. */
	<V> V getService(Class<V> serviceType);

	List<IProcessContextNode> getProcesses();
}
