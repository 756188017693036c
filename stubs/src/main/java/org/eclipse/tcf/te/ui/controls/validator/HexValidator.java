/* Stand-in for Target Explorer's hexadecimal number validator, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls.validator;

/**
 * Accepts a hexadecimal number, with or without "0x", of minDigits..maxDigits digits.
 */
public class HexValidator extends Validator {
	private final int minDigits;
	private final int maxDigits;

	public HexValidator(int attributes, int minDigits, int maxDigits) {
		super(attributes);
		this.minDigits = minDigits;
		this.maxDigits = maxDigits;
	}

	@Override
	public boolean isValid(String text) {
		Boolean empty = checkEmpty(text, "HexValidator_Information_MissingValue"); //$NON-NLS-1$
		if (empty != null) return empty.booleanValue();
		if (text.trim().matches("(0[xX])?[0-9a-fA-F]{" + Math.max(1, minDigits) + "," + maxDigits + "}")) return true; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		setMessage("HexValidator_Error_InvalidValue", "The value is not a valid hexadecimal number of at most " + maxDigits + " digits.", ERROR); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return false;
	}
}
