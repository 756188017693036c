/*
 * Decides which process nodes a viewer shows, based on system monitor data, and lets every other
 * element through. Each check on a process node runs synchronously on the TCF dispatch thread. The
 * viewer must therefore call select from some other thread.
 */
package com.belretec.te.tcf.ui.wrl.internal.filter;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.services.ISysMonitor;
import org.eclipse.tcf.te.tcf.processes.core.model.interfaces.IProcessContextNode;

/**
 * Kernel thread filter.
 */
public class KernelThreadFilter extends ViewerFilter {

	@Override
	public boolean select(final Viewer viewer, Object parentElement, final Object element) {
		if (element instanceof IProcessContextNode) {
			// Starts as shown, but both branches of the runnable overwrite it before it is read.
			final AtomicBoolean selected = new AtomicBoolean(true);
			Runnable runnable = new Runnable() {
				@Override
				@SuppressWarnings("synthetic-access")
				public void run() {
					IProcessContextNode node = (IProcessContextNode)element;
					ISysMonitor.SysMonitorContext sc = node.getSysMonitorContext();
					// With an ExeType property, a node is hidden only when that value equals the
					// Integer 1. Without one, a node is shown only when it has a cmdline property.
					if (sc != null && sc.getProperties().containsKey("ExeType")) { //$NON-NLS-1$
						Object exeType = sc.getProperties().get("ExeType"); //$NON-NLS-1$
						selected.set(!Integer.valueOf(1).equals(exeType));
					}
					else {
						Object cmdline = node.getProperty("cmdline"); //$NON-NLS-1$
						selected.set(cmdline != null);
					}
				}
			};
			// The assertion fails if select is called on the dispatch thread itself, before
			// invokeAndWait is reached.
			Assert.isTrue(!Protocol.isDispatchThread());
			Protocol.invokeAndWait(runnable);
			return selected.get();
		}
		return true;
	}
}
