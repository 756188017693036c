/* Stand-in for Target Explorer's process output reader, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.processes;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the given streams of a process into a buffer until interrupted; on interrupt it takes
 * what is still waiting in the streams and ends.
 */
public class ProcessOutputReaderThread extends Thread {
	private final InputStream[] streams;
	private final StringBuffer output = new StringBuffer();

	public ProcessOutputReaderThread(String prefix, InputStream[] streams) {
		super("Output reader: " + prefix); //$NON-NLS-1$
		this.streams = streams;
		setDaemon(true);
	}

	@Override
	public void run() {
		boolean stop = false;
		while (true) {
			boolean read = readAvailable();
			if (stop) {
				if (!read) return;
			} else if (!read) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					stop = true;
				}
			}
			if (isInterrupted()) stop = true;
		}
	}

	// Reads only what is there, so that one quiet stream does not block the others.
	private boolean readAvailable() {
		byte[] buffer = new byte[4096];
		boolean read = false;
		for (InputStream stream : streams) {
			try {
				int n = Math.min(stream.available(), buffer.length);
				if (n > 0 && (n = stream.read(buffer, 0, n)) > 0) {
					output.append(new String(buffer, 0, n));
					read = true;
				}
			} catch (IOException e) { /* stream closed: nothing more from it */ }
		}
		return read;
	}

	/**
	 * Waits until the reader has ended (it ends after being interrupted).
	 */
	public void waitForFinish() {
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Returns what was read so far.
	 */
	public String getOutput() {
		return output.toString();
	}
}
