/* Stand-in for Target Explorer's string utility, written from the callers in this project. */
package org.eclipse.tcf.te.core.utils.text;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Splits the text at white space; a part in double quotes is one token.
	 *
	 * @param text The text.
	 * @param max The maximum number of tokens (the last one takes the rest) or 0 for no limit.
	 * @param keepQuotes <code>True</code> to keep the quote characters in the tokens.
	 */
	public static String[] tokenize(String text, int max, boolean keepQuotes) {
		List<String> tokens = new ArrayList<String>();
		int i = 0, n = text.length();
		while (i < n) {
			while (i < n && Character.isWhitespace(text.charAt(i))) i++;
			if (i >= n) break;
			if (max > 0 && tokens.size() == max - 1) {
				tokens.add(text.substring(i).trim());
				break;
			}
			StringBuilder b = new StringBuilder();
			boolean quoted = false;
			while (i < n && (quoted || !Character.isWhitespace(text.charAt(i)))) {
				char c = text.charAt(i++);
				if (c == '"') {
					quoted = !quoted;
					if (!keepQuotes) continue;
				}
				b.append(c);
			}
			tokens.add(b.toString());
		}
		return tokens.toArray(new String[tokens.size()]);
	}
}
