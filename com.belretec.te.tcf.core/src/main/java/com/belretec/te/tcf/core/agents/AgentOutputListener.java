package com.belretec.te.tcf.core.agents;

import com.belretec.te.tcf.core.activator.CoreBundleActivator;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.tcf.te.runtime.utils.StatusHelper;
import org.eclipse.tm.terminal.view.core.interfaces.ITerminalServiceOutputStreamMonitorListener;

/**
 * Used to read the agent output.
 */
public final class AgentOutputListener implements ITerminalServiceOutputStreamMonitorListener {
	/**
	 * Keeps every chunk received so far, even when writing it to the log file fails.
	 */
	private final StringBuffer buffer = new StringBuffer();
	// The file to write the content to
	private IPath path = null;
	// Flag if write should append or overwrite
	private boolean append = false;

	/**
	 * Constructor.
	 */
	public AgentOutputListener() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tm.terminal.view.core.interfaces.ITerminalServiceOutputStreamMonitorListener#onContentReadFromStream(byte[], int)
	 */
	@Override
	public void onContentReadFromStream(byte[] byteBuffer, int bytesRead) {
		if (byteBuffer != null && bytesRead > 0) {
			// Decodes with the platform default charset. A multi-byte character split across two
			// reads may decode wrongly.
			String text = new String(byteBuffer, 0, bytesRead);
			buffer.append(text);

			if (path != null) {
				BufferedWriter writer = null;
				try {
					// The file is reopened for each chunk. The first write overwrites any old
					// file, and later writes append.
					writer = new BufferedWriter(new FileWriter(path.toOSString(), append));
					writer.write(text);
					// This is set only after a successful write, so a failed first write leaves
					// the next one overwriting.
					append = true;
				} catch (IOException e) {
					// Write failures are logged only in debug mode; otherwise they are dropped
					// silently.
					if (Platform.inDebugMode()) {
						Platform.getLog(CoreBundleActivator.getContext().getBundle()).log(StatusHelper.getStatus(e));
					}
				} finally {
					try {
						if (writer != null) { writer.close();}
					} catch (IOException e) { /* ignored on purpose */ }
				}
			}
		}
	}

	/**
	 * Return the "all output so far" string buffer.
	 *
	 * @return All output so far from the agent as string.
	 */
	public String getOutput() {
		return buffer.toString();
	}

	/**
	 * Sets the log file location.
	 *
	 * @param path The file location.
	 */
	@SuppressWarnings("hiding")
	public void setLogFile(IPath path) {
		this.path = path;
	}
}
