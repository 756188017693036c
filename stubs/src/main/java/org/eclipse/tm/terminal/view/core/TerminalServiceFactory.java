/* Stand-in for the TM terminal service factory, written from the callers in this project. */
package org.eclipse.tm.terminal.view.core;

import java.io.InputStream;
import java.util.function.Consumer;

import org.eclipse.core.runtime.Status;
import org.eclipse.tm.terminal.view.core.interfaces.ITerminalService;
import org.eclipse.tm.terminal.view.core.interfaces.ITerminalServiceOutputStreamMonitorListener;
import org.eclipse.tm.terminal.view.ui.view.TerminalsView;

public class TerminalServiceFactory {

	private static final ITerminalService SERVICE = (properties, done) -> {
		Object id = properties.get("id"); //$NON-NLS-1$
		Process process = (Process)properties.get("process"); //$NON-NLS-1$
		Object listeners = properties.get("stdoutListeners"); //$NON-NLS-1$
		Consumer<String> console = TerminalsView.openTab(id != null ? (String)id : TerminalsView.ID, (String)properties.get("title"), process); //$NON-NLS-1$
		if (process != null) {
			pump(process.getInputStream(), listeners instanceof ITerminalServiceOutputStreamMonitorListener[] ? (ITerminalServiceOutputStreamMonitorListener[])listeners : new ITerminalServiceOutputStreamMonitorListener[0], console);
			pump(process.getErrorStream(), new ITerminalServiceOutputStreamMonitorListener[0], console);
		}
		if (done != null) done.done(Status.OK_STATUS);
	};

	public static ITerminalService getService() {
		return SERVICE;
	}

	/** Reads the stream till its end in a thread, giving each chunk to the listeners and the console. */
	private static void pump(InputStream in, ITerminalServiceOutputStreamMonitorListener[] listeners, Consumer<String> console) {
		Thread t = new Thread(() -> {
			byte[] buffer = new byte[4096];
			int n;
			try {
				while ((n = in.read(buffer)) > 0) {
					for (ITerminalServiceOutputStreamMonitorListener l : listeners) l.onContentReadFromStream(buffer, n);
					console.accept(new String(buffer, 0, n));
				}
			} catch (Exception e) { /* stream closed: the process ended */ }
		}, "Terminal output reader"); //$NON-NLS-1$
		t.setDaemon(true);
		t.start();
	}
}
