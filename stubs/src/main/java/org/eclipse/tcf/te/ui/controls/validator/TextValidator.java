/* Stand-in for Target Explorer's text validator, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls.validator;

/**
 * Accepts any text; an empty text only if the value is not mandatory.
 */
public class TextValidator extends Validator {

	public TextValidator(int attributes) {
		super(attributes);
	}

	@Override
	public boolean isValid(String text) {
		Boolean empty = checkEmpty(text, "TextValidator_Information_MissingValue"); //$NON-NLS-1$
		return empty != null ? empty.booleanValue() : true;
	}
}
