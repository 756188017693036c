/* Stand-in for Target Explorer's number validator, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls.validator;

/**
 * Accepts a decimal integer within [min, max]; a bound of -1 means no bound.
 */
public class NumberValidator extends Validator {
	private final long min;
	private final long max;

	public NumberValidator(int min, int max) {
		this(0, min, max);
	}

	public NumberValidator(int attributes, int min, int max) {
		super(attributes);
		this.min = min;
		this.max = max;
	}

	@Override
	public boolean isValid(String text) {
		Boolean empty = checkEmpty(text, "NumberValidator_Information_MissingValue"); //$NON-NLS-1$
		if (empty != null) return empty.booleanValue();
		try {
			long value = Long.parseLong(text.trim());
			if ((min == -1 || value >= min) && (max == -1 || value <= max)) return true;
		} catch (NumberFormatException e) { /* invalid */ }
		setMessage("NumberValidator_Error_InvalidValue", "The value is not a valid number" //$NON-NLS-1$ //$NON-NLS-2$
						+ (min != -1 || max != -1 ? " in the range " + (min != -1 ? min : "") + ".." + (max != -1 ? max : "") : "") + ".", ERROR); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		return false;
	}
}
