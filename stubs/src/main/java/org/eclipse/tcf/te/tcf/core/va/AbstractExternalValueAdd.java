/* Stand-in for Target Explorer's external value-add, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.core.va;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;

/**
 * A value-add run as an external program, one process per peer. The program is up once it has
 * printed a line with "Server-Properties:".
 */
public abstract class AbstractExternalValueAdd implements IExecutableExtension {
	private String id;
	private String label;
	private final Map<String, Process> processes = new HashMap<String, Process>();

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		id = config.getAttribute("id"); //$NON-NLS-1$
		label = config.getAttribute("label"); //$NON-NLS-1$
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	/** The executable, or null if not found. Called on the dispatch thread. */
	protected abstract IPath getLocation();

	protected ValueAddLauncher createLauncher(String peerId, IPath path) {
		return new ValueAddLauncher(peerId, path, label != null ? label : id);
	}

	protected long getWaitForValueAddOutputTimeout() {
		return 10000;
	}

	protected String formatErrorOutput(String output) {
		return output;
	}

	/** Asks the process to end; true if it did. Else it is destroyed. */
	protected boolean disposeProcess(Process process) {
		return false;
	}

	/**
	 * Starts the value-add for the peer unless it runs already. Called on the dispatch thread;
	 * done is called on the dispatch thread.
	 */
	public void launch(final String peerId, final ICallback done) {
		Process running = processes.get(peerId);
		if (running != null && running.isAlive()) {
			done.done(this, Status.OK_STATUS);
			return;
		}
		final Process process;
		try {
			IPath location = getLocation();
			if (location == null) throw new ValueAddException(new FileNotFoundException("The executable of value-add " + (label != null ? label : id) + " was not found.")); //$NON-NLS-1$ //$NON-NLS-2$
			process = createLauncher(peerId, location).launch();
		} catch (ValueAddException e) {
			done.done(this, new Status(IStatus.ERROR, "tcf.stubs", e.getMessage(), e)); //$NON-NLS-1$
			return;
		}

		final StringBuilder output = new StringBuilder();
		final Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = r.readLine()) != null) {
					synchronized (output) { output.append(line).append('\n'); }
				}
			} catch (IOException e) { /* stream closed */ }
		});
		reader.start();

		new Thread(() -> {
			long end = System.currentTimeMillis() + getWaitForValueAddOutputTimeout();
			boolean up = false;
			while (!up && reader.isAlive() && System.currentTimeMillis() < end) {
				try { Thread.sleep(100); } catch (InterruptedException e) { /* ignored */ }
				synchronized (output) { up = output.indexOf("Server-Properties:") != -1; } //$NON-NLS-1$
			}
			synchronized (output) { up = output.indexOf("Server-Properties:") != -1; } //$NON-NLS-1$
			final IStatus status;
			if (up) {
				status = Status.OK_STATUS;
			} else {
				process.destroy();
				String text;
				synchronized (output) { text = output.toString(); }
				text = text.trim().length() > 0 ? formatErrorOutput(text) : "Value-add " + (label != null ? label : id) + " did not start."; //$NON-NLS-1$ //$NON-NLS-2$
				status = new Status(IStatus.ERROR, "tcf.stubs", text, new ValueAddException(new IOException(text))); //$NON-NLS-1$
			}
			Protocol.invokeLater(() -> {
				if (status.isOK()) processes.put(peerId, process);
				done.done(AbstractExternalValueAdd.this, status);
			});
		}).start();
	}

	/** Stops the value-add of the peer. Called on the dispatch thread. */
	public void shutdown(String peerId) {
		final Process process = processes.remove(peerId);
		if (process != null) new Thread(() -> { if (!disposeProcess(process)) process.destroy(); }).start();
	}
}
