/* Stand-in for Target Explorer's port number validator, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls.validator;

/**
 * Accepts a port number 0..65535, decimal or hexadecimal with "0x".
 */
public class PortNumberValidator extends RegexValidator {

	public PortNumberValidator(int attributes) {
		super(attributes, "[0-9]{1,5}|0[xX][0-9a-fA-F]{1,4}"); //$NON-NLS-1$
	}

	@Override
	public boolean isValid(String text) {
		if (!super.isValid(text)) return false;
		if (text == null || text.trim().length() == 0) return true;
		String t = text.trim().toLowerCase();
		if ((t.startsWith("0x") ? Integer.parseInt(t.substring(2), 16) : Integer.parseInt(t)) <= 65535) return true; //$NON-NLS-1$
		setMessage("RegexValidator_Error_InvalidValue", "The port number must be between 0 and 65535.", ERROR); //$NON-NLS-1$ //$NON-NLS-2$
		return false;
	}
}
