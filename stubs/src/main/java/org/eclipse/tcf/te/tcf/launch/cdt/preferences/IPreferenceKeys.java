/* Stand-in for Target Explorer's remote CDT preference keys, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.launch.cdt.preferences;

public interface IPreferenceKeys {
	String PREF_GDBSERVER_COMMAND = "gdbserver.command"; //$NON-NLS-1$
	String PREF_GDBSERVER_PORT = "gdbserver.port"; //$NON-NLS-1$
	String PREF_GDBSERVER_PORT_MAPPED_TO = "gdbserver.port.mapped"; //$NON-NLS-1$
	String PREF_GDBSERVER_PORT_ALTERNATIVES = "gdbserver.port.alternatives"; //$NON-NLS-1$
	String PREF_GDBSERVER_PORT_MAPPED_TO_ALTERNATIVES = "gdbserver.port.mapped.alternatives"; //$NON-NLS-1$
	String PREF_GDBSERVER_PORT_ATTACH = "gdbserver.port.attach"; //$NON-NLS-1$
	String PREF_GDBSERVER_PORT_ATTACH_MAPPED_TO = "gdbserver.port.attach.mapped"; //$NON-NLS-1$
	String PREF_GDBSERVER_PORT_ATTACH_ALTERNATIVES = "gdbserver.port.attach.alternatives"; //$NON-NLS-1$
	String PREF_GDBSERVER_PORT_ATTACH_MAPPED_TO_ALTERNATIVES = "gdbserver.port.attach.mapped.alternatives"; //$NON-NLS-1$
}
