/* Stand-in for Target Explorer's callback interface, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.interfaces.callback;

import org.eclipse.core.runtime.IStatus;

/**
 * Told once when an asynchronous operation is done; may carry a result.
 */
public interface ICallback {

	void done(Object caller, IStatus status);

	void setResult(Object result);

	Object getResult();
}
