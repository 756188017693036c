/* Stand-in for Target Explorer's port number verify listener, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls.validator;

/**
 * Allows a (partial) port number, decimal or hexadecimal with "0x".
 */
public class PortNumberVerifyListener extends RegexVerifyListener {

	public PortNumberVerifyListener(int attributes) {
		super(attributes, "[0-9]{0,5}|0[xX][0-9a-fA-F]{0,4}"); //$NON-NLS-1$
	}
}
