package com.belretec.te.tcf.core.va;

import com.belretec.core.installregistry.WindUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.tcf.core.va.AbstractExternalValueAdd;

/**
 * Wind River specific value add implementation.
 */
public class ValueAdd extends AbstractExternalValueAdd {


	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.core.va.AbstractExternalValueAdd#getLocation()
	 */
	@Override
	protected IPath getLocation() {
		// Must be called on the TCF dispatch thread. Returns null when the WRValueAddLauncher
		// executable cannot be located.
		Assert.isTrue(Protocol.isDispatchThread(), "Illegal Thread Access");  //$NON-NLS-1$

		// Try to locate the WRValueAddLauncher executable using the Wind Utils
		final String execPath = WindUtils.locateFile(null, "WRValueAddLauncher"); //$NON-NLS-1$
		// If available, return as path
		return execPath != null ? new Path(execPath) : null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.core.va.AbstractExternalValueAdd#createLauncher(java.lang.String, org.eclipse.core.runtime.IPath)
	 */
    @Override
    protected ValueAddLauncher createLauncher(String peerId, IPath path) {
    	Assert.isTrue(Protocol.isDispatchThread(), "Illegal Thread Access");  //$NON-NLS-1$
    	Assert.isNotNull(peerId);
    	Assert.isNotNull(path);

    	// Falls back to the value add id when no label is set.
    	return new ValueAddLauncher(peerId, path, getLabel() != null ? getLabel() : getId());
    }

	/**
	 * Returns the timeout value to wait for the value add startup output.
	 * <p>
	 * The default implementation returns <code>60000</code> ms by default.
	 *
	 * @return The timeout value to wait for the value add startup output.
	 */
	@Override
	protected long getWaitForValueAddOutputTimeout() {
		return 60000;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.core.va.AbstractExternalValueAdd#formatErrorOutput(java.lang.String)
	 */
	@Override
	protected String formatErrorOutput(String output) {
	    Assert.isNotNull(output);
		StringBuilder buffer = new StringBuilder();

		// Splits on the first colon only and trims both sides, so "Error:  bad: x " becomes "Error
		// : bad: x". A trailing "\r" is removed by the trim, and lines without a colon are kept
		// trimmed.
		for (String line : output.split("\n")) { //$NON-NLS-1$
			int delimIndex = line.indexOf(':');
			if (delimIndex != -1) {
				String key = line.substring(0, delimIndex);
				String value = line.substring(delimIndex + 1);
				buffer.append(key.trim() + " : "); //$NON-NLS-1$
				buffer.append(value.trim());
				buffer.append('\n');
			}

			else {
				buffer.append(line.trim());
				buffer.append('\n');
			}
		}

		// The final trim drops the last newline and any leading or trailing blank lines.
		return buffer.toString().trim();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.core.va.AbstractExternalValueAdd#disposeProcess(java.lang.Process)
	 */
	@Override
	protected boolean disposeProcess(Process process) {
		Assert.isNotNull(process);

		boolean disposed = false;
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(process.getOutputStream());
			// Asks the process to quit through its standard input, then polls for its exit every
			// 200 ms for at most 2 s.
			writer.write("quit\n"); //$NON-NLS-1$
			writer.flush();

			// Check for the exit of the process
			long timeout = System.currentTimeMillis() + 2000; // wait 2s max
			while (timeout >= System.currentTimeMillis()) {
				try {
					// exitValue() throws IllegalThreadStateException while the process is still
					// running, so returning normally means it has exited.
					process.exitValue();
					disposed = true;
					break;
				}
				catch (IllegalThreadStateException i) {
					// Still running
					try { Thread.sleep(200); } catch (InterruptedException e) { }
				}
			}
		}
		catch (IOException e) { /* can't write to the process output stream */ }
		finally {
			// Closing the writer also closes the process's standard input stream.
			if (writer != null) {
				try { writer.close(); } catch (IOException e) { }
				writer = null;
			}
		}

		// False if the write failed or the process was still running after the 2 s wait.
		return disposed;
	}


}
