/* Stand-in for Target Explorer's regular expression verify listener, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls.validator;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

/**
 * Refuses an edit of a text or combo if the resulting text does not match the regular expression.
 */
public class RegexVerifyListener implements VerifyListener {
	private final String regex;

	/**
	 * @param attributes Not used.
	 * @param regex The pattern the whole text must match, also while typing.
	 */
	public RegexVerifyListener(int attributes, String regex) {
		this.regex = regex;
	}

	@Override
	public void verifyText(VerifyEvent e) {
		String text = e.widget instanceof Text ? ((Text)e.widget).getText() : e.widget instanceof Combo ? ((Combo)e.widget).getText() : null;
		if (text == null) return;
		// Combo events carry no useful range when the whole text is replaced (e.g. on select)
		int start = Math.min(Math.max(e.start, 0), text.length());
		int end = Math.min(Math.max(e.end, start), text.length());
		e.doit = (text.substring(0, start) + e.text + text.substring(end)).matches(regex);
	}
}
