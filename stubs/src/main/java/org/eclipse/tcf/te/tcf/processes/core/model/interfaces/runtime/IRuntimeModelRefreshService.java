/* Stand-in for Target Explorer's process runtime model refresh service, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.processes.core.model.interfaces.runtime;

import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;

public interface IRuntimeModelRefreshService {
	/** Reloads the process list of the target; the callback is told when done. */
	void refresh(ICallback callback, int depth);
}
