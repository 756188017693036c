/*
 * Sets up debug-mode launch configurations of the post-mortem type, which examine a core file with
 * gdb, by layering core-file attributes over the base handler's defaults. The launch configuration
 * listener keeps one shared instance and, for each new post-mortem configuration on a matching
 * peer, calls initializeDefaults and then updateLaunchConfigurationAttributes.
 */
package com.belretec.te.tcf.ui.wrl.handler;

import com.belretec.te.tcf.ui.wrl.nls.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * Post-mortem debugger handler.
 */
public class PostmortemDebuggerHandler extends AbstractHandler {

    @Override
    protected String getLaunchMode() {
        return "debug"; //$NON-NLS-1$
    }

    @Override
    protected String getLaunchTypeIdentifier() {
        return "org.eclipse.cdt.launch.postmortemLaunchType"; //$NON-NLS-1$
    }

    @Override
    protected void initializeDefaults(ILaunchConfigurationWorkingCopy wc, IPeerNode peerNode,
        IProject project, String applicationPath) {
        // The base defaults are applied first, so the four attributes below win over any value the
        // base class set for the same keys.
        super.initializeDefaults(wc, peerNode, project, applicationPath);

        wc.setAttribute("org.eclipse.cdt.dsf.gdb.POST_MORTEM_TYPE", "CORE_FILE"); //$NON-NLS-1$ //$NON-NLS-2$
        wc.setAttribute("org.eclipse.cdt.launch.COREFILE_PATH", ""); //$NON-NLS-1$ //$NON-NLS-2$
        wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "gdb"); //$NON-NLS-1$ //$NON-NLS-2$
        wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "core"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    @SuppressWarnings("nls")
    protected String getLaunchConfigurationNamePrefix() {
        return Messages.PostmortemDebuggerHandler_prefix + " ";
    }

}
