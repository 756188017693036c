package com.belretec.te.tcf.ui.wrl.handler;

import com.belretec.te.tcf.core.wrl.WRLinuxUtils;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IDefaultContextService;

/**
 * Launch Configuration listener responsible for overwriting the default
 * TE RemoteCDT handlers default initialization entirely.
 */
public class LaunchConfigurationListener implements ILaunchConfigurationListener {

    /**
     * Hook for extra defaults. Both methods do nothing by default, so a subclass overrides only
     * what it needs. Only initializeDefaults is called in this listener.
     */
    public static abstract class CustomHandler {
        public void initializeDefaults(ILaunchConfigurationType type, ILaunchConfigurationWorkingCopy wc,
            IPeerNode peerNode) {
        }

        public void updateLaunchConfigurationAttributes(ILaunchConfigurationWorkingCopy wc,
            IPeerNode peerNode, IProject project, String applicationPath) {
        }
    }

    // Constants
    // The list of launch configuration types that we handle
    private static final List<String> HANDLED_TYPES = Arrays.asList(
        "org.eclipse.cdt.launch.remoteApplicationLaunchType", //$NON-NLS-1$
        "org.eclipse.cdt.launch.attachLaunchType", //$NON-NLS-1$
        "org.eclipse.cdt.launch.postmortemLaunchType" //$NON-NLS-1$
    );

    // The TE launch configuration handlers
    private final AbstractApplicationHandler applicationHandler = new RunApplicationHandler();
    /**
     * This instance never runs execute, so its data stays null and only defaults are applied.
     */
    private final AttachApplicationHandler attachHandler = new AttachApplicationHandler();
    private final PostmortemDebuggerHandler postmortemHandler = new PostmortemDebuggerHandler();

    static CustomHandler customHandler = null;
    private static Object customHandlerLock = new Object();

    /**
     * Replaces the handler and returns the previous one so the caller can restore it. Passing null
     * unregisters.
     */
    public static CustomHandler registerCustomHandler(CustomHandler handler) {
        CustomHandler currentHandler;

        synchronized (customHandlerLock) {
            currentHandler = customHandler;
            customHandler = handler;
        }

        return currentHandler;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.debug.core.ILaunchConfigurationListener#launchConfigurationAdded
     * (org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public void launchConfigurationAdded(final ILaunchConfiguration configuration) {
        // If we have no configuration, nothing to do
        if (configuration == null) {
            return;
        }
        // A moved or renamed configuration already carries its attributes.
        final ILaunchConfiguration movedFromConfig = DebugPlugin.getDefault().getLaunchManager().getMovedFrom(
            configuration);
        // If a move was involved, nothing to do
        if (movedFromConfig != null) {
            return;
        }

        // If the configuration is already initialized, nothing to do
        boolean isInitialized = false;
        try {
            // Configurations marked "initialized" keep their own attributes; a read error counts
            // as not initialized.
            isInitialized = configuration.getAttribute("initialized", false); //$NON-NLS-1$
        }
        catch (CoreException e) {
        }
        if (isInitialized) {
            return;
        }

        // If we can not determine the launch configuration type, nothing to do
        ILaunchConfigurationType type = null;
        try {
            type = configuration.getType();
        }
        catch (CoreException e) {
        }
        if (type == null) {
            return;
        }
        // If the type is not one of the handled ones, nothing to do
        if (!HANDLED_TYPES.contains(type.getIdentifier())) {
            return;
        }

        // Get the peer node that may be involved in the configuration of the
        // launch
        final IDefaultContextService service = ServiceManager.getInstance()
            .getService(IDefaultContextService.class);
        final IPeerNode peerNode = service != null ? service.getDefaultContext(null) : null;
        // Defaults are only applied when the default context is a WR Linux peer.
        if (peerNode != null && WRLinuxUtils.isWRLinuxPeerNode(peerNode)) {

            // Use the appropriate handler to initialize the default attributes.
            try {
                ILaunchConfigurationWorkingCopy wc = configuration.getWorkingCopy();
                if ("org.eclipse.cdt.launch.remoteApplicationLaunchType".equals(type.getIdentifier())) { //$NON-NLS-1$
                    applicationHandler.initializeDefaults(wc, peerNode, null, null);
                    // Defaults first, then the attribute update, so the update can override them.
                    applicationHandler.updateLaunchConfigurationAttributes(wc, peerNode, null, null);
                    applicationHandler.updateRemoteConnection(wc, peerNode);
                }
                else if ("org.eclipse.cdt.launch.attachLaunchType".equals(type.getIdentifier())) { //$NON-NLS-1$
                    attachHandler.initializeDefaults(wc, peerNode, null, null);
                    attachHandler.updateLaunchConfigurationAttributes(wc, peerNode, null, null);
                    attachHandler.updateRemoteConnection(wc, peerNode);
                }
                else if ("org.eclipse.cdt.launch.postmortemLaunchType".equals(type.getIdentifier())) { //$NON-NLS-1$
                    postmortemHandler.initializeDefaults(wc, peerNode, null, null);
                    postmortemHandler.updateLaunchConfigurationAttributes(wc, peerNode, null, null);
                }

                // Runs after the built-in handler so it can override their attributes.
                if (customHandler != null) {
                    customHandler.initializeDefaults(type, wc, peerNode);
                }

                // Persists the edits; any CoreException drops the whole initialization silently.
                wc.doSave();
            }
            catch (CoreException e) {
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.debug.core.ILaunchConfigurationListener#launchConfigurationChanged
     * (org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public void launchConfigurationChanged(ILaunchConfiguration configuration) {
        // Nothing to do
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.debug.core.ILaunchConfigurationListener#launchConfigurationRemoved
     * (org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public void launchConfigurationRemoved(ILaunchConfiguration configuration) {
        // Nothing to do
    }

}
