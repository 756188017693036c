package com.belretec.te.tcf.core.activator;

import com.belretec.core.installregistry.WindUtils;
import com.belretec.te.tcf.core.help.IContextHelpIds;
import com.belretec.te.tcf.core.interfaces.shd.IShdService;
import com.belretec.te.tcf.core.nls.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.statushandler.StatusHandlerUtil;
import org.eclipse.tcf.te.runtime.tracing.TraceHandler;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator.
 */
public class CoreBundleActivator implements BundleActivator {

    // The plug-in bundle context accessor
    private static BundleContext context;

    // The tracing handler instance of this plug-in
    private static volatile TraceHandler traceHandler;

    /**
     * Get the bundle context for this bundle.
     *
     * @return The bundle context for this bundle instance.
     */
    public static BundleContext getContext() {
        return context;
    }

    /**
     * Returns the unique identifier of this plug-in.
     *
     * @return The plug-in id or <code>null</code>.
     */
    public static String getUniqueIdentifier() {
        if (CoreBundleActivator.getContext() != null && CoreBundleActivator.getContext().getBundle() != null) {
            return CoreBundleActivator.getContext().getBundle().getSymbolicName();
        }
        return null;
    }

    /**
     * Returns the trace handler of the plug-in.
     * <p>
     * Intended for internal use only!
     *
     * @return The trace handler instance or <code>null</code>.
     */
    public static TraceHandler getTraceHandler() {
        // Created on first use and rebuilt after stop() clears it. Before start() the identifier
        // is null, so a handler built that early has a null identifier.
        if (traceHandler == null) {
            traceHandler = new TraceHandler(getUniqueIdentifier());
        }
        return traceHandler;
    }

    /* (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext bundleContext) throws Exception {
        CoreBundleActivator.context = bundleContext;

        // Launch the SHD agent using the TCF protocol thread
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                IShdService service = ServiceManager.getInstance().getService(IShdService.class);

                // locate file in current workbench
                String path = WindUtils.locateFile(null, "shd_agent"); //$NON-NLS-1$

                // Nothing is launched, and no message is shown, when the service is not registered
                // or the agent file is not found in the workbench.
                if (service != null && path != null) {
                    service.launch(new Callback() {
                        @Override
                        protected void internalDone(Object caller, IStatus status) {
                            // Show error message if the SHD service could not be started for some reason
                            if (status.getSeverity() == IStatus.ERROR || status.getSeverity() == IStatus.WARNING) {
                                String message = NLS.bind(Messages.CoreBundleActivator_error_startShdAgent, Messages.CoreBundleActivator_error_possibleCause);
                                StatusHandlerUtil.handleStatus(status, null, message, null, IContextHelpIds.MESSAGE_SHD_LAUNCH_FAILED, CoreBundleActivator.this, null);
                            }
                        }
                    }, null);
                }
            }
        };
        // The lookup and launch run later on the TCF dispatch thread. start() returns without
        // waiting, so a launch failure never fails bundle activation.
        Protocol.invokeLater(runnable);
    }

    /* (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        CoreBundleActivator.context = null;
        traceHandler = null;

        // Dispose the shared SHD service instance
        IShdService service = ServiceManager.getInstance().getService(IShdService.class);
        // Runs on the thread that stops the bundle, not on the dispatch thread. After this the
        // context and trace handler are already cleared.
        if (service != null) service.dispose();
    }

}
