/* Stand-in for Target Explorer's trace handler, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.tracing;

import org.eclipse.core.runtime.Platform;

/**
 * Trace slots of one bundle: a slot is on when the debug option "&lt;id&gt;/&lt;slot&gt;" is
 * "true" (Eclipse started with -debug and a .options file). Trace lines go to standard output.
 */
public class TraceHandler {
	private final String identifier;

	public TraceHandler(String identifier) {
		this.identifier = identifier;
	}

	public boolean isSlotEnabled(int level, String slotId) {
		return Platform.inDebugMode() && "true".equalsIgnoreCase(Platform.getDebugOption(identifier + "/" + slotId)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void trace(String message, int level, String slotId, int severity, Object clazz) {
		if (!isSlotEnabled(level, slotId)) return;
		String from = clazz != null ? clazz.getClass().getSimpleName() : ""; //$NON-NLS-1$
		System.out.println("[" + System.currentTimeMillis() + "] [" + slotId + "] [" + from + "] " + message); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
