package com.belretec.te.tcf.core.va;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.core.installregistry.WindUtils;
import com.belretec.te.tcf.core.activator.CoreBundleActivator;
import com.belretec.te.tcf.core.nls.Messages;
import com.belretec.te.tcf.core.utils.HostfsUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.te.runtime.services.ServiceUtils;
import org.eclipse.tcf.te.tcf.core.va.ValueAddException;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.ILocatorModelLookupService;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelLookupService;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.tcf.te.tcf.locator.utils.SimulatorUtils;
import org.eclipse.tcf.te.tcf.log.core.manager.LogManager;
import org.osgi.framework.Bundle;

/**
 * WR specific implementation of the external value add launcher.
 */
public class ValueAddLauncher extends org.eclipse.tcf.te.tcf.core.va.ValueAddLauncher {

	/**
	 * Delegate determining the launcher configuration file IDs for a peer node.
	 */
	public interface IDelegate {
		/**
		 * Returns the launcher configuration file ID to use for launching the value add.
		 *
		 * @param node The peer model node. Must not be <code>null</code>.
		 * @return The launcher configration file ID to use, or <code>null</code>.
		 */
		public String getLauncherConfigFileID(IPeerNode node);

		/**
		 * Returns the fallback launcher configuration file ID to use for launching the value add.
		 *
		 * @param node The peer model node. Must not be <code>null</code>.
		 * @return The fallback launcher configration file ID to use, or <code>null</code>.
		 */
		public String getFallbackLauncherConfigFileID(IPeerNode node);
	}

	/**
	 * Constructor.
	 * @param peerId The peer id of the peer under test. Must not be <code>null</code>.
	 * @param exec The path to the executable. Must not be <code>null</code>.
	 * @param label The value add label. Must not be <code>null</code>.
	 */
	public ValueAddLauncher(String peerId, IPath exec, String label) {
		super(peerId, exec, label);
	}

    @Override
    protected void addCommandLineParameters(List<String> command)
            throws ValueAddException {

        // Arguments are appended in a fixed order: log directory, log file name, configuration
        // file path and, optionally, log verbosity.
        Assert.isNotNull(command);

        // Determine the log directory
        IPath path = LogManager.getInstance().getLogDir();
        // Without a log manager directory, logs go to ".logs" under this bundle's state location.
        if (path == null) {
            // fallback to the .metadata folder
            path = Platform.getStateLocation(CoreBundleActivator.getContext().getBundle()).append(".logs"); //$NON-NLS-1$
        }
        Assert.isNotNull(path);

        // Ensure the log directory exists
        if (!path.toFile().exists() && !path.toFile().mkdirs())
            throw new ValueAddException(new IOException(NLS.bind(Messages.ValueAddLauncher_error_mkdirs, path.toOSString())));

        // Add the log directory path to the command line arguments
        addToCommand(command, path.toString());

        // Determine the log file name.
        IPeer peer = null;
        // The peer model is searched first and the locator model second. peerNode may stay null
        // from here on, so later uses of it are guarded.
        final IPeerNode peerNode = ModelManager.getPeerModel().getService(IPeerModelLookupService.class).lkupPeerModelById(getPeerId());
        if (peerNode != null)
            peer = peerNode.getPeer();
        else
            peer = ModelManager.getLocatorModel().getService(ILocatorModelLookupService.class).lkupPeerById(getPeerId());
        // The peer name is needed for the error messages below.
        Assert.isNotNull(peer);

        // The log file name is determined by the log manager itself
        addToCommand(command, LogManager.getInstance().getLogName(peer));

        // Determine the launcher configuration file ID.
        String cfgFileID = null;

        // A delegate decides both configuration IDs. Without one, the ID comes from the peer type,
        // e.g. type "Foo" gives "WRValueAddConfig-Foo". A blank or missing type gives no primary
        // ID.
        final IDelegate delegate = ServiceUtils.getDelegateServiceDelegate(peerNode, peerNode, IDelegate.class);
        if (delegate != null)
            cfgFileID = delegate.getLauncherConfigFileID(peerNode);
        else {
            String peerType = peerNode != null ? peerNode.getPeerType() : null;
            if (peerType != null && peerType.trim().length() > 0)
                cfgFileID = "WRValueAddConfig-" + peerType; //$NON-NLS-1$
        }

        // Determine the path of the launcher configuration file.
        String cfgFilePath = cfgFileID != null ? WindUtils.locateFile(null, cfgFileID) : null;
        File cfgFile = cfgFilePath != null ? new File(cfgFilePath) : null;

        // The primary file is used only if it exists, is a regular file and is readable. Otherwise
        // the fallback is tried.
        if (cfgFilePath == null || cfgFile == null || !cfgFile.exists() || !cfgFile.isFile() || !cfgFile.canRead()) {
            // Try the fallback launcher configuration file.
            if (delegate != null)
                cfgFileID = delegate.getFallbackLauncherConfigFileID(peerNode);
            else
                cfgFileID = "WRValueAddConfig-generic"; //$NON-NLS-1$

            // Only a delegate can return a null fallback ID. Without a delegate the fallback is
            // always "WRValueAddConfig-generic".
            if (cfgFileID == null) {
                // Fail
                throw new ValueAddException(new IOException(NLS.bind(Messages.ValueAddLauncher_error_cfgFileID, peer.getName())));
            }

            // Determine the path of the fallback launcher configuration file.
            cfgFilePath = WindUtils.locateFile(null, cfgFileID);

            if (cfgFilePath == null) {
                // Fail
                throw new ValueAddException(new IOException(NLS.bind(Messages.ValueAddLauncher_error_cfgFilePath, peer.getName())));
            }

            cfgFile = new File(cfgFilePath);
            // Unlike the primary file, a bad fallback file is an error, not a further fallback.
            if (!cfgFile.isFile() || !cfgFile.canRead()) {
                // Fail
                throw new ValueAddException(new IOException(NLS.bind(Messages.ValueAddLauncher_error_cfgFile, cfgFilePath)));
            }
        }

        // Add the launcher configuration file path to the command line arguments
        addToCommand(command, cfgFilePath);

        // Check, if the peer has an attribute for the WRValueAdd log verbosity
        if (peerNode != null) {
            // An empty value or "0" adds no verbosity argument.
            String logVerbosity = peerNode.getPeer().getAttributes().get("launcher.log.verbosity"); //$NON-NLS-1$
            if (logVerbosity != null && !"".equals(logVerbosity) //$NON-NLS-1$
                            && !"0".equals(logVerbosity)) //$NON-NLS-1$
                addToCommand(command, logVerbosity);
        }
    }

    /**
     * Wind River adjustments.
     * <p>
     * Disabled the logging parameters.
     *
     * @param command The list of string arguments. Must not be <code>null</code>.
     */
    @Override
    protected void addLoggingCommandLineParameters(List<String> command) throws ValueAddException {
    }

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.core.va.ValueAddLauncher#getEnvironmentVariables()
	 */
	@Override
	protected String[] getEnvironmentVariables() {
		// Variables are collected in order: package environment, hostfs settings, then ping
		// settings.
		List<String> envars = new ArrayList<String>();

		// Determine the package environment from the installer registry
        IWRInstallRegistry instReg = WRInstallRegistryFactory.getInstance();
        // The package environment is only added when the registry, its environment and the current
        // workbench are all present.
        if (instReg != null && instReg.getWREnv() != null && instReg.getCurrentWorkbench() != null) {
	        String[] packageEnv = instReg.getWREnv().getPackageEnvironment(instReg.getCurrentWorkbench(), null);
	        if (packageEnv != null && packageEnv.length > 0)
	            envars.addAll(Arrays.asList(packageEnv));
        }

        // Check if the resources bundle is running - if so, expose the workspace via hostfs
        String workspacePath = null;
        // The workspace is only queried when the resources bundle is already active.
        if (Platform.getBundle("org.eclipse.core.resources") != null //$NON-NLS-1$
        				&& Platform.getBundle("org.eclipse.core.resources").getState() == Bundle.ACTIVE) { //$NON-NLS-1$
            // Resolve the workspace path
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            workspacePath = workspace.getRoot().getLocation().toOSString();
        }
        // For a workspace at "C:\ws\proj", HOSTFS_ROOTPATH becomes "C:/ws/proj/".
        if (workspacePath != null && !"".equals(workspacePath.trim())) { //$NON-NLS-1$
            envars.add("HOSTFS_DEVICE=" + HostfsUtils.getHostfsDevice()); //$NON-NLS-1$
            envars.add("HOSTFS_MOUNTPOINT=ws"); //$NON-NLS-1$
            // Get the base location of the workspace as string and replace the backslashes with normal slashes
            String value = workspacePath.trim().replaceAll("\\\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
            // Ensure that the string ends with a trailing slashes
            if (!value.endsWith("/")) value += "/"; //$NON-NLS-1$ //$NON-NLS-2$
            // Amend the root path environment variable
            envars.add("HOSTFS_ROOTPATH=" + value); //$NON-NLS-1$
        }

        // Determine the ping timeout and interval from the peer attributes (non-simulator peers only)
        final IPeerNode peerNode = ModelManager.getPeerModel().getService(IPeerModelLookupService.class).lkupPeerModelById(getPeerId());
        if (peerNode != null) {
        	// Ping settings are only exported for peers without a simulator service.
        	SimulatorUtils.Result result = SimulatorUtils.getSimulatorService(peerNode);
	        if (result == null) {
	        	Map<String, String> attrs = peerNode.getPeer().getAttributes();
	        	// The timeout defaults to 2 when the attribute is missing or not an integer. A
	        	// period of -1 means no interval was given.
	        	int timeout = 2;
	        	if (attrs.containsKey("pingTimeout")) { //$NON-NLS-1$
	        		try { timeout = Integer.parseInt(attrs.get("pingTimeout")); } catch (NumberFormatException e) { /* ignored on purpose */ } //$NON-NLS-1$
	        	}
				int period = -1;
				if (attrs.containsKey("pingInterval")) { //$NON-NLS-1$
					try { period = Integer.parseInt(attrs.get("pingInterval")); } catch (NumberFormatException e) { /* ignored on purpose */ } //$NON-NLS-1$
				}
				envars.add("WIND_TARGET_PING_TIMEOUT=" + timeout); //$NON-NLS-1$
				// The period is only exported when both values are positive. For example,
				// pingTimeout=0 with pingInterval=5 yields only WIND_TARGET_PING_TIMEOUT=0.
				if (period > 0 && timeout > 0) envars.add("WIND_TARGET_PING_PERIOD=" + period); //$NON-NLS-1$
	        }
        }

		// Returns null, not an empty array, when there is nothing to set.
		return !envars.isEmpty() ? envars.toArray(new String[envars.size()]) : null;
	}

}
