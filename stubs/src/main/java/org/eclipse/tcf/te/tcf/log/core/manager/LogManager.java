/* Stand-in for Target Explorer's TCF log manager, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.log.core.manager;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.tcf.protocol.IPeer;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The TCF log files: one file per peer in the ".logs" folder of the bundle's state location.
 */
public class LogManager {
	private static final LogManager instance = new LogManager();

	public static LogManager getInstance() {
		return instance;
	}

	/** The log folder, or null without a running bundle. */
	public IPath getLogDir() {
		Bundle bundle = FrameworkUtil.getBundle(LogManager.class);
		return bundle != null && Platform.isRunning() ? Platform.getStateLocation(bundle).append(".logs") : null; //$NON-NLS-1$
	}

	/** The log file name of the peer. */
	public String getLogName(IPeer peer) {
		String name = peer.getName() != null ? peer.getName() + "_" + peer.getID() : peer.getID(); //$NON-NLS-1$
		return name.replaceAll("[^\\w.-]", "_") + ".log"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** Appends a time stamped line to the log file of the peer. */
	public synchronized void log(IPeer peer, String message) {
		IPath dir = getLogDir();
		if (dir == null || !dir.toFile().isDirectory() && !dir.toFile().mkdirs()) return;
		try (FileWriter writer = new FileWriter(dir.append(getLogName(peer)).toFile(), true)) {
			writer.write(new Date() + " " + message + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) { /* log is best effort */ }
	}
}
