/* Stand-in for Target Explorer's remote CDT launch attribute keys, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.launch.cdt.interfaces;

public interface IRemoteTEConfigurationConstants {
	String PREFIX = "org.eclipse.tcf.te.remotecdt."; //$NON-NLS-1$
	/** Peer id of the target (String). */
	String ATTR_REMOTE_CONNECTION = PREFIX + "REMOTE_CONNECTION"; //$NON-NLS-1$
	/** Program path on the target (String). */
	String ATTR_REMOTE_PATH = PREFIX + "REMOTE_PATH"; //$NON-NLS-1$
	/** Process id to attach to (String). */
	String ATTR_REMOTE_PID = PREFIX + "REMOTE_PID"; //$NON-NLS-1$
	String ATTR_GDBSERVER_COMMAND = PREFIX + "GDBSERVER_COMMAND"; //$NON-NLS-1$
	String ATTR_GDBSERVER_PORT = PREFIX + "GDBSERVER_PORT"; //$NON-NLS-1$
	String ATTR_GDBSERVER_PORT_MAPPED_TO = PREFIX + "GDBSERVER_PORT_MAPPED_TO"; //$NON-NLS-1$
	/** List of Strings. */
	String ATTR_GDBSERVER_PORT_ALTERNATIVES = PREFIX + "GDBSERVER_PORT_ALTERNATIVES"; //$NON-NLS-1$
	/** List of Strings. */
	String ATTR_GDBSERVER_PORT_MAPPED_TO_ALTERNATIVES = PREFIX + "GDBSERVER_PORT_MAPPED_TO_ALTERNATIVES"; //$NON-NLS-1$
}
