package com.belretec.te.tcf.core.wrl.services;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.te.tcf.core.nat.NetworkPortTranslationEntry;
import com.belretec.te.tcf.core.utils.PathUtils;
import com.belretec.te.tcf.core.wrl.WRLinuxUtils;
import com.belretec.te.tcf.core.wrl.activator.CoreBundleActivator;
import com.belretec.te.tcf.core.wrl.nls.Messages;
import com.belretec.te.tcf.core.wrl.simulator.ConfigurationElement;
import com.belretec.te.tcf.core.wrl.simulator.ConfigurationOption;
import com.belretec.te.tcf.core.wrl.simulator.QEMULauncher;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.tcf.core.TransientPeer;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.persistence.utils.DataHelper;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService;
import org.eclipse.tcf.te.runtime.utils.StatusHelper;
import org.eclipse.tcf.te.tcf.core.Tcf;
import org.eclipse.tcf.te.tcf.core.peers.Peer;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelRefreshService;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.tcf.te.tcf.locator.services.AbstractSimulatorService;

/**
 * Simulator service implementation launching, querying and stopping QEMU instances.
 */
@SuppressWarnings("nls")
public class QEMUSimulatorService extends AbstractSimulatorService {

	// The qemu launcher instance used to execute external applications (launch/shutdown QEMU)
    private static final QEMULauncher launcher = new QEMULauncher();

    /**
     * Returns an error from not valid contexts and configurations.
     *
     * @param context The context that represents the associated node. Must not be <code>null</code>.
     * @param config The configuration to be used or <code>null</code>.
     *
     * @return The error or <code>null</code> if context and configuration are valid.
     */
    private Throwable checkValid( Object context, String config ) {

        // Only peer nodes are checked; any other context, and the config string, count as valid.
        if ( context instanceof IPeerNode && !((IPeerNode)context).isValid() ) {
            return new IllegalArgumentException(Messages.QEMUSimulatorService_error_invalidConfig);
        }

        return null;
    }

    /**
     * Returns the current simulator configuration.
     *
     * @param context The context that represents the associated node. Must not be <code>null</code>.
     * @param config The configuration to be used or <code>null</code>.
     *
     * @return The current simulator configuration.
     */
    private IPropertiesContainer getConfig( Object context, String config ) {

        // Each call decodes a fresh container, so changes to it are never written back into the
        // config string.
        final IPropertiesContainer properties = DataHelper.decodePropertiesContainer(config);

        if ( context instanceof IPeerNode ) {
            Runnable runnable = new Runnable() {
                public void run() {
                    // Node name and PlatformPrjRoot overwrite any same-named keys from the decoded
                    // configuration.
                    properties.setProperty("name", ((IPeerNode)context).getName());
                    properties.setProperty("PlatformPrjRoot", ((IPeerNode)context).getPeer().getAttributes().get("PlatformPrjRoot"));
                }
            };
            // Node data is read on the TCF dispatch thread, and this call blocks until that read
            // is done.
            Protocol.invokeAndWait(runnable);
        }
        return properties;
    }

    /**
     * Returns the current used platform according to the current simulator configuration.
     *
     * @param context The context that represents the associated node. Must not be <code>null</code>.
     * @param config The configuration to be used or <code>null</code>.
     *
     * @return The current used platform.
     */
    private IWRPlatform getPlatform(Object context, String config) {

        // Extract the simulation settings
        IPropertiesContainer settings = getConfig(context, config);

        // Get the required platform
        String version = settings.getStringProperty("platform");
        // A missing or unknown platform version falls back to the default platform and logs a
        // warning with both values.
        IWRPlatform platform = WRLinuxUtils.getPlatform(version);
        if (platform == null) {
            // Get default platform
            IWRPlatform dflt = WRLinuxUtils.getPlatform(null);
            if (dflt != null) Platform.getLog(CoreBundleActivator.getContext().getBundle()).log(new Status(IStatus.WARNING, CoreBundleActivator.getUniqueIdentifier(), NLS.bind(Messages.QEMUSimulatorService_warning_missingPlatform, version, dflt.getLabel())));
            platform = dflt;
        }

        return platform;
    }

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService#getName()
	 */
	@Override
	public String getName() {
		return Messages.QEMUSimulatorService_defaultName;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService#start(java.lang.Object, java.lang.String, org.eclipse.tcf.te.runtime.interfaces.callback.ICallback, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void start(Object context, final String config, ICallback callback, IProgressMonitor monitor) {
	    // This operation is long running so ensure its not called in
	    // the TCF dispatch thread
	    Assert.isTrue(!Protocol.isDispatchThread(), "Illegal Thread Access"); //$NON-NLS-1$

	    // Make sure the parameters are set properly
        Assert.isNotNull(context);
        Assert.isNotNull(callback);

        Throwable error = null;

        // Get the current simulation config
        IPropertiesContainer props = getConfig(context, config);
		// Configurations flagged useRunning are refused here; they are meant for useRunning(),
		// which attaches to an existing instance instead of launching one.
		if (props.isProperty("useRunning", true)) {
			error = new UnsupportedOperationException(NLS.bind(Messages.QEMUSimulatorService_error_notRunning, props.getStringProperty("instanceNr")));
		}
		else {
			// Validate the configuration
            error = checkValid(context, config);

    	    if ( error == null ) {
    	        Process process = null;

    	        try {
                    // Any Throwable from the launch becomes the callback status, and the
                    // configuration query is then skipped.
                    process = launcher.launch(context, getPlatform(context, config), props, monitor);
                }
                catch (Throwable exception) {
                    error = exception;
                }

    	        if ( error == null ) {
        	        // Query the simulation configuration which is needed to determine
        	        // dynamic attributes like the agent address and port
        	        if ( context instanceof IPeerNode ) {
        	            IPeerNode peerNode = (IPeerNode)context;

        	            try {
                            // Only after a successful launch can the agent address and port be
                            // read and written into the peer.
                            queryQEMUConfiguration(peerNode, config, monitor);
                        }
                        catch (Throwable exception) {
                            error = exception;
                        }
        	        }
        	        else error = new IllegalArgumentException();
                }
            }
	    }

        // Signal we are done with the launch
        callback.done(this, StatusHelper.getStatus(error));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService#useRunning(java.lang.Object, java.lang.String, org.eclipse.tcf.te.runtime.interfaces.callback.ICallback, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void useRunning(Object context, final String config, ICallback callback, IProgressMonitor monitor) {
	    IPropertiesContainer props = getConfig(context, config);
	    // useRunning accepts only configurations carrying the flag; without it the instance is
	    // reported as an error with its instance number.
	    if (props.isProperty("useRunning", true)) { //$NON-NLS-1$
	        Throwable error = null;

	        if ( context instanceof IPeerNode ) {
	            IPeerNode peerNode = (IPeerNode)context;

	            try {
                    queryQEMUConfiguration(peerNode, config, monitor);
                }
                catch (Throwable exception) {
                    error = exception;
                }

	            callback.done(this, StatusHelper.getStatus(error));
	        }
	        else callback.done(this, StatusHelper.getStatus(new IllegalArgumentException()));
	    } else {
	        callback.done(this, StatusHelper.getStatus(new UnsupportedOperationException(NLS.bind(Messages.QEMUSimulatorService_error_alreadyRunning, props.getStringProperty("instanceNr")))));
	    }
	}

	/**
	 * Queries the QEMU configuration for the given simulator instance.
	 */
	/*
	 * NOTE: This method has to be executed outside the TCF dispatch thread.
	 */
	private void queryQEMUConfiguration(final IPeerNode peerNode, String config, IProgressMonitor monitor) throws Throwable {
        // Get the QEMU configuration for the given simulator instance
        final ConfigurationElement configElement = launcher.getConfiguration(peerNode, getPlatform(peerNode, config), getConfig(peerNode, config), monitor);
        // The boot command is fetched for every query but is only read on the tuntap path.
        String bootCmd = launcher.getBootCommand(peerNode, getPlatform(peerNode, config), getConfig(peerNode, config), monitor);

        // A null configuration means the query failed or is unsupported; it is reported as an
        // invalid configuration.
        if (configElement == null) {
            // Configuration query failed or not supported -> Craft appropriate exception
            throw new IllegalArgumentException(Messages.QEMUSimulatorService_error_invalidConfig);
        }

        // Check if tuntap device type is active
        final ConfigurationOption option = configElement.getOptionByName("TARGET_VIRT_ENET_TYPE");
        // Computed here because the option is also read later inside the dispatch-thread runnable.
        final boolean isTuntap = option != null && "tuntap".equalsIgnoreCase(option.getValue());

        // Queued without waiting, so these node properties may not be set yet when this method
        // returns.
        Protocol.invokeLater(new Runnable() {
            public void run() {
                peerNode.setProperty("qemuConfig", configElement);
                if (option != null) {
                    peerNode.setProperty("TARGET_VIRT_ENET_TYPE", option.getValue());
                }
            }
        });

        // Get the data about the mapping of the TCF Agent port of the QEMU instance
        NetworkPortTranslationEntry entry = WRLinuxUtils.getQEMUPortTranslation(configElement, "TARGET_QEMU_TCF_RPORT");

        // Did we actually found a mapping for the TCF port ?
        if (entry != null) {
            // If the QEMU is running with ethernet connection through tuntap device,
            if (isTuntap) {
                // We need to access directly the IP address of the target
                // The IP address returned by the QEMU configuration is not the target one
                // but the one allocated by host virtual DHCP server
                // So we try to extract the target IP address from boot command line
                Map<String,String> bootCmdOptions = WRLinuxUtils.decodeBootCommand(bootCmd);
                // With tuntap the target is addressed directly, so the guest-side port
                // entry.remote is used with the address taken from the boot command, not from the
                // QEMU configuration.
                String address = bootCmdOptions.get("target.addr");
                // Any mode other than "run" would only shut channels down without updating the
                // address.
                setAddressAndPort(peerNode, address, entry.remote, "run"); //$NON-NLS-1$
            } else {
                // Otherwise, set the peer address to the local one
                setAddressAndPort(peerNode, "localhost", entry.local, "run"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else {
            // Without a forwarded TCF agent port the target cannot be reached, so the query fails
            // and start or useRunning reports it through the callback.
            throw new IllegalArgumentException(Messages.QEMUSimulatorService_error_missingDebugAgentNatTcfPort);
        }
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService#stop(java.lang.Object, java.lang.String, org.eclipse.tcf.te.runtime.interfaces.callback.ICallback, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void stop(Object context, String config, ICallback callback, IProgressMonitor monitor) {
	    // This operation is long running so ensure its not called in
	    // the TCF dispatch thread
	    Assert.isTrue(!Protocol.isDispatchThread(), "Illegal Thread Access"); //$NON-NLS-1$

	    // Make sure the parameters are set properly
        Assert.isNotNull(context);
        Assert.isNotNull(callback);

        // If the associated process is available, try to detect if it is still alive
        final AtomicReference<Process> process = new AtomicReference<Process>();
        // The stored process handle is only read for peer nodes; other contexts rely on
        // killSimulator alone.
        if (context instanceof IPeerNode) {
            final IPeerNode peerNode = (IPeerNode)context;
            Runnable runnable = new Runnable() {
                public void run() {process.set((Process)peerNode.getProperty(PROP_SIM_INSTANCE));}
            };
           Protocol.invokeAndWait(runnable);
        }

        try {
            // Errors from killSimulator are ignored so that process teardown, cleanup and the
            // callback always happen; stop always reports OK.
            launcher.killSimulator(context, getPlatform(context, config), getConfig(context, config), monitor);
        }
        catch (Throwable e) { }

        if (process.get() != null) {
            try	{
                // exitValue() throws while the process is still alive; that case is treated as not
                // ended and the process is destroyed.
                process.get().exitValue();
            }
            catch (Exception e){
                // App didn't ended, kill it
                process.get().destroy();
            }
        }
        // Resets the peer to localhost port 0 and drops the stored instance, exit error and QEMU
        // configuration.
        cleanup(context, config);
        // Post a change event about new status from the peer model
        Protocol.invokeLater(new Runnable() {
            // The post change operation must be executed in the TCF dispatch thread.
            public void run() {
                // Get the peer model refresh service
                IPeerModelRefreshService peerModelRefreshService = ModelManager.getPeerModel().getService(IPeerModelRefreshService.class);
                if (peerModelRefreshService != null) {
                    peerModelRefreshService.refresh(null);
                }
            }
        });

        // Signal we are done with the stop
        callback.done(this, Status.OK_STATUS);
 	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService#cleanup(java.lang.Object, java.lang.String)
	 */
	@Override
	public void cleanup(Object context, String config) {
	    if (context instanceof IPeerNode) {
	        final IPeerNode peerNode = (IPeerNode)context;
	        // Port "0" marks that no simulator address is currently known.
	        setAddressAndPort(peerNode, "localhost", "0", "run");
	        Protocol.invokeAndWait(new Runnable() {
	            public void run() {
	                peerNode.setProperty(PROP_SIM_INSTANCE, null);
	                peerNode.setProperty("ExitError", null);
	                peerNode.setProperty("qemuConfig", null);
	            }
	        });
	    }
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService#isRunning(java.lang.Object, java.lang.String, org.eclipse.tcf.te.runtime.interfaces.callback.ICallback, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void isRunning(Object context, String config, ICallback callback, IProgressMonitor monitor) {
	    // This operation is long running so ensure its not called in
        // the TCF dispatch thread
        Assert.isTrue(!Protocol.isDispatchThread(), "Illegal Thread Access"); //$NON-NLS-1$

        // Make sure the parameters are set properly
        Assert.isNotNull(context);
        Assert.isNotNull(callback);

        // Any launcher failure reports false; the callback always gets OK status.
        Boolean running = Boolean.valueOf(false);
        try {
            running = Boolean.valueOf(launcher.isRunning(context, getPlatform(context, config), getConfig(context, config), monitor));
        }
        catch (Throwable e) { }

        // Set the result and signal we are done
        callback.setResult(running);
        callback.done(this, Status.OK_STATUS);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService#getState(java.lang.Object, java.lang.String)
	 */
	@Override
	public ISimulatorService.State getState(Object context, String config) {
	    // If the associated process is available, try to detect if it is still alive
        final AtomicReference<Process> process = new AtomicReference<Process>();
        if (context instanceof IPropertiesContainer) {
    	    Runnable runnable = new Runnable() {
                public void run() {process.set((Process)((IPropertiesContainer)context).getProperty(PROP_SIM_INSTANCE));}
    	    };
    	    // getState may be called on either thread, so the property read runs inline on the
    	    // dispatch thread and is otherwise handed to it with invokeAndWait.
    	    if (Protocol.isDispatchThread())
    	        runnable.run();
    	    else
    	        Protocol.invokeAndWait(runnable);
        }

	    // A live process makes exitValue() throw IllegalThreadStateException, which is caught
	    // below as Started. With no stored process, or one that has exited, the launcher decides
	    // instead.
	    try {
	        if (process.get() != null) {
    	        process.get().exitValue();
    	    }
	        boolean running = false;
	        // Any launcher failure leaves running false, so an error here reports Stopped rather
	        // than reaching the caller.
	        try {
                running = launcher.isRunning(context, getPlatform(context, config), getConfig(context, config), null);
            }
            catch (Throwable e) { }
    	    return running ? ISimulatorService.State.Started : ISimulatorService.State.Stopped;
	    }
	    catch (IllegalThreadStateException ex) {
	        return ISimulatorService.State.Started;
	    }
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService#getDefaultConfig()
	 */
	@Override
	public String getDefaultConfig() {
	    // Must not be called in the TCF dispatch thread
	    Assert.isTrue(!Protocol.isDispatchThread(), "Illegal Thread Access"); //$NON-NLS-1$

	    IPropertiesContainer settings = new PropertiesContainer();
	    // The default configuration holds only the first free QEMU instance number.
	    settings.setProperty("instanceNr", Integer.toString(WRLinuxUtils.getFirstAvailableQEMUInstanceNr(null)));
	    return DataHelper.encodePropertiesContainer(settings);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService#getSimulatorAddress(java.lang.Object, java.lang.String, org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	@Override
	public IPropertiesContainer getSimulatorAddress(Object context, String config, IPropertiesContainer currentAddress) {
	    // Clears proxies and resets to TCP on localhost port 0 with autoPort; the real address is
	    // set after launch by setAddressAndPort.
	    currentAddress.setProperty("Proxies", null);
	    currentAddress.setProperty("TransportName", "TCP");
	    currentAddress.setProperty("Host", "localhost");
	    currentAddress.setProperty("Port", "0");
	    currentAddress.setProperty("autoPort", true);
	    return currentAddress;
	}

    @Override
    public boolean isValidConfig(Object context, String config, boolean checkContextAttributes) {
        boolean valid = false;
        // A null configuration is never valid.
        if (config != null) {
            IPropertiesContainer settings = getConfig(context, config);
            // Requires a non-blank instance number and a resolvable platform.
            valid = checkStringPropertySet(settings, "instanceNr");
            IWRPlatform platform = getPlatform(context, config);
            if (valid) {
                valid &= platform != null;
            }
            if (checkContextAttributes) {
                // The &= inside the condition means the path check runs only when every earlier
                // check passed and PlatformPrjRoot is set.
                if (valid &= checkStringPropertySet(settings, "PlatformPrjRoot")) {
                    // Get the absolute workspace path
                    File file = PathUtils.getAbsoluteWorkspacePath(new Path(settings.getStringProperty("PlatformPrjRoot"))).toFile();
                    // PlatformPrjRoot is resolved against the workspace and must exist and be
                    // readable.
                    valid &= file != null && file.exists() && file.canRead();
                }
            }
        }
        return valid;
    }

    // - Helpers -

    /**
     * Helper to verify if a string property of the given {@code settings} is set properly.
     *
     * @param settings The {@link IPropertiesContainer} to check. Must not be <code>null</code>.
     * @param key The property key.
     * @return <code>True</code> if the property is available with a proper value, <code>false</code> otherwise.
     */
    private boolean checkStringPropertySet(IPropertiesContainer settings, String key) {
        String value = settings.getStringProperty(key);
        // A whitespace-only value counts as unset.
        if (value != null && value.trim().length() > 0) return true;
        return false;
    }

    /**
     * Updates the host address and port for the given peer node.
     *
     * @param peerNode The peer node. Must not be <code>null</code>.
     * @param address The IP address or host name to use. Must not be <code>null</code>.
     * @param port The TCP port to use. Must be a valid TCP port number as String.
     * @param mode The transporter mode; only "run" updates the peer.
     */
    private void setAddressAndPort(final IPeerNode peerNode, final String address, final String port, final String mode) {
        // The whole peer update runs on the dispatch thread, and the caller blocks until it is
        // finished.
        Runnable runnable = new Runnable() {
            public void run() {
                // Shutdown the peer.
                Tcf.getChannelManager().shutdown(peerNode.getPeer());

                IPeer oldPeer = peerNode.getPeer();

                // A copy is taken so the old peer's attribute map is not modified while building
                // the new attributes.
                Map<String, String> attributes = new HashMap<String, String>(oldPeer.getAttributes());
                if ("run".equals(mode)) {
                    attributes.put(IPeer.ATTR_IP_HOST, address);
                    attributes.put(IPeer.ATTR_IP_PORT, port);

                    // First create the new peer instance
                    if (oldPeer instanceof TransientPeer && !(oldPeer instanceof Peer)) {
                        // if no Peer instance but a TransientPeer.
                        Peer peer = new Peer(attributes);
                        // Set the new peer instance.
                        peerNode.setProperty("PeerInstance", peer);
                    }
                    else if (oldPeer instanceof Peer){
                        // Update the existing peer instance.
                        ((Peer)oldPeer).updateAttributes(attributes);
                        // Force a sync to the persistence
                        peerNode.fireChangeEvent("PeerInstance", oldPeer, peerNode.getPeer());
                    }

                    // As of this point, the peer instance is updated and insync with the persisted peer data.
                    // Persist the peer instance from the peer node at the peer model.
                    try {
                        IURIPersistenceService service = ServiceManager.getInstance().getService(IURIPersistenceService.class);
                        // A missing persistence service is treated like a write failure; both are
                        // only logged in debug mode and never reach the caller.
                        if (service != null) service.write(peerNode.getPeer(), null);
                        else throw new IOException("Persistence service instance unavailable.");
                    }
                    // Catch the exception if it occurs. Log it if we are in debug mode.
                    catch (IOException e) {
                        if (Platform.inDebugMode()) Platform.getLog(CoreBundleActivator.getContext().getBundle()).log(StatusHelper.getStatus(e));
                    }
                }
            }
        };
        Protocol.invokeAndWait(runnable);
    }

}
