/* Stand-in for Target Explorer's regular expression validator, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls.validator;

/**
 * Accepts a text matching the regular expression. Message keys:
 * "RegexValidator_Information_MissingValue", "RegexValidator_Error_InvalidValue".
 */
public class RegexValidator extends Validator {
	private final String regex;

	public RegexValidator(int attributes, String regex) {
		super(attributes);
		this.regex = regex;
	}

	@Override
	public boolean isValid(String text) {
		Boolean empty = checkEmpty(text, "RegexValidator_Information_MissingValue"); //$NON-NLS-1$
		if (empty != null) return empty.booleanValue();
		if (text.matches(regex)) return true;
		setMessage("RegexValidator_Error_InvalidValue", "The value is not valid.", ERROR); //$NON-NLS-1$ //$NON-NLS-2$
		return false;
	}
}
