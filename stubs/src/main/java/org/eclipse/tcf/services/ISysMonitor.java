/* Stand-in for TCF's system monitor service interface, written from the callers in this project. */
package org.eclipse.tcf.services;

import java.util.Map;

/**
 * System monitor: the process context data.
 */
public interface ISysMonitor {

	/**
	 * One process as seen by the system monitor.
	 */
	interface SysMonitorContext {
		String getFile();

		long getPID();

		String getCurrentWorkingDirectory();

		String getUserName();

		long getTracerPID();

		String getState();

		Map<String, Object> getProperties();
	}
}
