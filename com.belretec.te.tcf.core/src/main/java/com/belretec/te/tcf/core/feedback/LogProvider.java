package com.belretec.te.tcf.core.feedback;

import com.belretec.runtime.feedback.AbstractLogProvider;
import com.belretec.runtime.utils.file.WRRegexFilenameFilter;
import com.belretec.te.tcf.core.activator.CoreBundleActivator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.te.runtime.utils.net.IPAddressUtil;
import org.eclipse.tcf.te.tcf.locator.model.ModelLocationUtil;
import org.eclipse.tcf.te.tcf.log.core.manager.LogManager;

/**
 * LogProvider which aggregates the logs that are relevant for TCF.
 */
public class LogProvider extends AbstractLogProvider {

	/**
	 * The list of temporary files that will need to be deleted once they expire.
	 */
	private List<IPath> tempFileLocations = new ArrayList<IPath>();

	/* (non-Javadoc)
	 * @see com.belretec.runtime.feedback.AbstractLogProvider#getLogLocations()
	 */
	@Override
	public IPath[] getLogLocations() {
		List<IPath> logFileLocations = new ArrayList<IPath>();

		logFileLocations.addAll(getConnections());
		// Added unconditionally, unlike the other sources, so the path is returned even when
		// writing it failed and the file may be partial.
		logFileLocations.add(getNetworkConfigLog());
		logFileLocations.addAll(getTcfLogs());

		return logFileLocations.toArray(new IPath[logFileLocations.size()]);
	}

	@Override
	public void notifyTempFilesExpired() {
		// The result of delete is ignored, and entries stay in the list, so a later call only
		// finds them absent. A file that cannot be deleted stays on disk.
		for(IPath path : tempFileLocations) {
			File f = path.toFile();
			if(f.exists()) {
				f.delete();
			}
		}
	}

	/**
	 * Get the connections that are configured.
	 *
	 * @return The list of connections.
	 */
	protected List<IPath> getConnections() {
		List<IPath> logs = new ArrayList<IPath>();

		// Get the default location for connections
		IPath defaultPath = ModelLocationUtil.getStaticPeersRootLocation();

		if (defaultPath != null && defaultPath.toFile().isDirectory()) {
			// A missing root, or one that is not a directory, adds nothing.
			collectFilesFiltered(logs, defaultPath, new WRRegexFilenameFilter(defaultPath.toFile(), ".*\\.peer")); //$NON-NLS-1$
		}

		return logs;
	}

	/**
	 * Get the local TCF logs.
	 *
	 * @return The list of local TCF logs.
	 */
	protected List<IPath> getTcfLogs() {
		List<IPath> logs = new ArrayList<IPath>();

		// Get the TCF logs location from the TCF log manager.
		IPath logDir = LogManager.getInstance().getLogDir();

		if (logDir != null && logDir.toFile().isDirectory()) {
			collectFilesFiltered(logs, logDir, new WRRegexFilenameFilter(logDir.toFile(), ".*\\.log")); //$NON-NLS-1$
		}

		// Get the state file location from this plugin.
		logDir = Platform.getStateLocation(CoreBundleActivator.getContext().getBundle()).append(".logs"); //$NON-NLS-1$

		if (logDir != null && logDir.toFile().isDirectory()) {
			collectFilesFiltered(logs, logDir, new WRRegexFilenameFilter(logDir.toFile(), ".*\\.log")); //$NON-NLS-1$
		}

		return logs;
	}

	/**
	 * Gets a single temporary file containing the results reported by various classes within TCF.
	 * This includes the results of checks made using IPAddressUtil and calls to get local
	 * host addresses, etc.
	 *
	 * @return A single temporary file with the results.
	 */
	protected IPath getNetworkConfigLog() {
		final String NL = "\n"; //$NON-NLS-1$

		IPath tempDir = new Path(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		String tempFileName = "networkConfig_" + String.valueOf(System.currentTimeMillis()) + ".log"; //$NON-NLS-1$ //$NON-NLS-2$
		IPath tempFileLocation = tempDir.append(tempFileName);
		// Recorded before writing, so notifyTempFilesExpired also removes a file that failed
		// partway.
		tempFileLocations.add(tempFileLocation);

		FileWriter tempFile = null;

		try {
			// FileWriter uses the platform default charset and replaces an existing file of the
			// same name.
			tempFile = new FileWriter(tempFileLocation.toFile());

			tempFile.write("InetAddress.getLocalHost():" + NL); //$NON-NLS-1$

			// Each probe has its own catch, so one failed lookup is written into the file and the
			// remaining sections still run.
			try {
				InetAddress localAddr = InetAddress.getLocalHost();
				tempFile.write("  " + localAddr.getHostName() + " , " + localAddr.getHostAddress() + NL); //$NON-NLS-1$ //$NON-NLS-2$

				tempFile.write("InetAddress.getAllByName(" + localAddr.getHostName() + ")" + NL); //$NON-NLS-1$ //$NON-NLS-2$
				InetAddress[] localAddrs = InetAddress.getAllByName(localAddr.getHostName());
				for (InetAddress address : localAddrs) {
					tempFile.write("  " + address.getHostName() + " , " + address.getHostAddress() + NL); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} catch (UnknownHostException uhe) {
				tempFile.write("  -->UnknownHostException: " + uhe); //$NON-NLS-1$
			}

			tempFile.write("InetAddress.getByName(null):" + NL); //$NON-NLS-1$
			try {
				// getByName(null) resolves the loopback address.
				InetAddress loopbackAddr = InetAddress.getByName(null);
				tempFile.write("  " + loopbackAddr.getHostName() + " , " + loopbackAddr.getHostAddress() + NL); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (UnknownHostException uhe) {
				tempFile.write("  -->UnknownHostException: " + uhe); //$NON-NLS-1$
			}

			tempFile.write("InetAddress.getAllByName(\"localhost\"):" + NL); //$NON-NLS-1$
			try {
				InetAddress[] localhostAddrs = InetAddress.getAllByName("localhost"); //$NON-NLS-1$
				for (InetAddress localhostAddr : localhostAddrs) {
					tempFile.write("  " + localhostAddr.getHostName() + " , " + localhostAddr.getHostAddress() + NL); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} catch (UnknownHostException uhe) {
				tempFile.write("  -->UnknownHostException: " + uhe); //$NON-NLS-1$
			}

			tempFile.write(NL + "NetworkInterfaces:" + NL); //$NON-NLS-1$
			try {
				Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
				while(interfaces.hasMoreElements()) {
					NetworkInterface iface = interfaces.nextElement();

					tempFile.write(iface.getName() + " : " + iface.getDisplayName() + NL); //$NON-NLS-1$

					Enumeration<InetAddress> addresses = iface.getInetAddresses();
					while(addresses.hasMoreElements()) {
						InetAddress addr = addresses.nextElement();
						tempFile.write("  " + addr.getHostName() + " , " + addr.getHostAddress() + NL); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			} catch (SocketException se) {
				tempFile.write(" -->SocketException: " + se); //$NON-NLS-1$
			}

			// The IPAddressUtil results are written as returned, so a null address appears as the
			// text null.
			tempFile.write("IPAddressUtil.getIPv4CanonicalAddress()" + NL); //$NON-NLS-1$
			String canonicalAddr = IPAddressUtil.getInstance().getIPv4CanonicalAddress();
			tempFile.write("  " + canonicalAddr + NL); //$NON-NLS-1$

			tempFile.write("IPAddressUtil.getCanonicalAddress()" + NL); //$NON-NLS-1$
			canonicalAddr = IPAddressUtil.getInstance().getCanonicalAddress();
			tempFile.write("  " + canonicalAddr + NL); //$NON-NLS-1$

			tempFile.write("IPAddressUtil.getIPv4LoopbackAddress()" + NL); //$NON-NLS-1$
			String ipv4Loopback = IPAddressUtil.getInstance().getIPv4LoopbackAddress();
			tempFile.write("  " + ipv4Loopback + NL); //$NON-NLS-1$

			tempFile.write("IPAddressUtil.getCanonicalHostNames()" + NL); //$NON-NLS-1$
			String[]  canonicalNames = IPAddressUtil.getInstance().getCanonicalHostNames();
			for (String canonicalName : canonicalNames) {
				tempFile.write("  " + canonicalName + NL); //$NON-NLS-1$
			}

			tempFile.flush();
			tempFile.close();
		} catch (IOException ioe) {
			IStatus status = new Status(IStatus.ERROR, CoreBundleActivator.getUniqueIdentifier(), "Failed to write network config", ioe); //$NON-NLS-1$
			Platform.getLog(CoreBundleActivator.getContext().getBundle()).log(status);
			if(tempFile != null) {
				try {
					// This close only releases the handle. Whatever was written before the failure
					// stays in the file.
					tempFile.close();
				} catch (IOException ioe2) {
					// Ignore close failures.
				}
			}
		}

		return tempFileLocation;
	}
}
