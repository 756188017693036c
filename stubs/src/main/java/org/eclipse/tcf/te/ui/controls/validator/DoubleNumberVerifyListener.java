/* Stand-in for Target Explorer's floating point number verify listener, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls.validator;

/**
 * Allows a (partial) decimal floating point number such as "-1.5".
 */
public class DoubleNumberVerifyListener extends RegexVerifyListener {

	public DoubleNumberVerifyListener() {
		super(0, "-?[0-9]*(\\.[0-9]*)?"); //$NON-NLS-1$
	}
}
