/* Stand-in for Target Explorer's process model node, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.processes.core.model.interfaces;

import org.eclipse.tcf.services.ISysMonitor;

/** One process of the target. */
public interface IProcessContextNode {
	ISysMonitor.SysMonitorContext getSysMonitorContext();

	String getName();

	/** Property "cmdline": the command line (String[]), null for kernel threads. */
	Object getProperty(String key);
}
