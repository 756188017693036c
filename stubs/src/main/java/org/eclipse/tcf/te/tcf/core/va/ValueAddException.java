/* Stand-in for Target Explorer's value-add exception, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.core.va;

/**
 * A value-add could not be started.
 */
public class ValueAddException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValueAddException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
