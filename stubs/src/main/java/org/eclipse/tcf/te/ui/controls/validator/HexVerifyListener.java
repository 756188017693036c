/* Stand-in for Target Explorer's hexadecimal number verify listener, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls.validator;

/**
 * Allows a (partial) hexadecimal number, with or without "0x", of at most maxDigits digits.
 */
public class HexVerifyListener extends RegexVerifyListener {

	public HexVerifyListener(int minDigits, int maxDigits) {
		super(0, "(0[xX])?[0-9a-fA-F]{0," + maxDigits + "}"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
