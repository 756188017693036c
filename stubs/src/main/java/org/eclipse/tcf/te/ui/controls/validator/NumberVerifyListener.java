/* Stand-in for Target Explorer's number verify listener, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls.validator;

/**
 * Allows decimal digits only, with a leading minus if negative numbers are allowed.
 */
public class NumberVerifyListener extends RegexVerifyListener {

	public NumberVerifyListener() {
		this(Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	public NumberVerifyListener(int min, int max) {
		super(0, (min < 0 ? "-?" : "") + "[0-9]*"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
