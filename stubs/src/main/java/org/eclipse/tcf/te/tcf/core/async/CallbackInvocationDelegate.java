/* Stand-in for Target Explorer's callback invocation delegate, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.core.async;

import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.callback.AsyncCallbackCollector;

/**
 * Runs callback notifications on the TCF dispatch thread.
 */
public class CallbackInvocationDelegate implements AsyncCallbackCollector.ICallbackInvocationDelegate {
	@Override
	public void invoke(Runnable runnable) {
		if (Protocol.isDispatchThread()) runnable.run();
		else Protocol.invokeLater(runnable);
	}
}
