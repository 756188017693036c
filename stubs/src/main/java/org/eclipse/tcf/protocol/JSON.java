/* Stand-in for TCF's JSON reader/writer, written from the callers in this project. */
package org.eclipse.tcf.protocol;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON text to objects (Map, List, String, Number, Boolean, null) and back.
 */
public final class JSON {
	private final String s;
	private int pos;

	private JSON(String s) {
		this.s = s;
	}

	/**
	 * Parses one JSON value from the UTF-8 bytes.
	 */
	public static Object parseOne(byte[] data) throws IOException {
		JSON p = new JSON(new String(data, StandardCharsets.UTF_8));
		Object o = p.value();
		p.skip();
		if (p.pos < p.s.length()) throw p.error();
		return o;
	}

	/**
	 * Formats the object as JSON text.
	 */
	public static String toJSON(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	private IOException error() {
		return new IOException("Invalid JSON at offset " + pos + ": " + s); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void skip() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
	}

	private char next() throws IOException {
		skip();
		if (pos >= s.length()) throw error();
		return s.charAt(pos);
	}

	private void expect(char c) throws IOException {
		if (next() != c) throw error();
		pos++;
	}

	private Object value() throws IOException {
		char c = next();
		if (c == '{') {
			pos++;
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			if (next() == '}') { pos++; return map; }
			do {
				if (next() != '"') throw error();
				String key = string();
				expect(':');
				map.put(key, value());
			} while (more('}'));
			return map;
		}
		if (c == '[') {
			pos++;
			List<Object> list = new ArrayList<Object>();
			if (next() == ']') { pos++; return list; }
			do list.add(value()); while (more(']'));
			return list;
		}
		if (c == '"') return string();
		for (String w : new String[] { "true", "false", "null" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (s.startsWith(w, pos)) {
				pos += w.length();
				return w.equals("null") ? null : Boolean.valueOf(w); //$NON-NLS-1$
			}
		}
		int start = pos;
		while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) != -1) pos++; //$NON-NLS-1$
		String t = s.substring(start, pos);
		try {
			if (t.matches(".*[.eE].*")) return Double.valueOf(t); //$NON-NLS-1$
			BigInteger n = new BigInteger(t);
			if (n.bitLength() < 32) return Integer.valueOf(n.intValue());
			if (n.bitLength() < 64) return Long.valueOf(n.longValue());
			return n;
		} catch (NumberFormatException e) {
			pos = start;
			throw error();
		}
	}

	// Reads ',' (true: more to come) or the closing character (false).
	private boolean more(char close) throws IOException {
		char c = next();
		pos++;
		if (c == ',') return true;
		if (c == close) return false;
		throw error();
	}

	private String string() throws IOException {
		pos++;
		StringBuilder b = new StringBuilder();
		while (true) {
			if (pos >= s.length()) throw error();
			char c = s.charAt(pos++);
			if (c == '"') return b.toString();
			if (c == '\\') {
				if (pos >= s.length()) throw error();
				c = s.charAt(pos++);
				switch (c) {
				case 'n': c = '\n'; break;
				case 't': c = '\t'; break;
				case 'r': c = '\r'; break;
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case 'u':
					if (pos + 4 > s.length()) throw error();
					c = (char)Integer.parseInt(s.substring(pos, pos + 4), 16);
					pos += 4;
					break;
				default: break;
				}
			}
			b.append(c);
		}
	}

	private static void write(StringBuilder b, Object o) {
		if (o instanceof Map<?, ?>) {
			b.append('{');
			String sep = ""; //$NON-NLS-1$
			for (Map.Entry<?, ?> e : ((Map<?, ?>)o).entrySet()) {
				b.append(sep);
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ","; //$NON-NLS-1$
			}
			b.append('}');
		} else if (o instanceof Collection<?> || o instanceof Object[]) {
			b.append('[');
			String sep = ""; //$NON-NLS-1$
			for (Object e : o instanceof Object[] ? java.util.Arrays.asList((Object[])o) : (Collection<?>)o) {
				b.append(sep);
				write(b, e);
				sep = ","; //$NON-NLS-1$
			}
			b.append(']');
		} else if (o instanceof String) {
			b.append('"');
			for (char c : ((String)o).toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20) b.append(String.format("\\u%04x", Integer.valueOf(c))); //$NON-NLS-1$
				else b.append(c);
			}
			b.append('"');
		} else {
			// Number, Boolean or null
			b.append(o);
		}
	}
}
