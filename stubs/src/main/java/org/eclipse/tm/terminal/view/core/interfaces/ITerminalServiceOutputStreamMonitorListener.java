/* Stand-in for the TM terminal service's output listener, written from the callers in this project. */
package org.eclipse.tm.terminal.view.core.interfaces;

public interface ITerminalServiceOutputStreamMonitorListener {
	/** Called with each chunk read from the process' standard output. */
	void onContentReadFromStream(byte[] byteBuffer, int bytesRead);
}
