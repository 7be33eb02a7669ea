package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test-side helper of the backend replacement (BackendServer): writes Map/List/String/Number/Boolean
 * values as JSON text and reads JSON text (the education / workExperience lists the app posts) back
 * into the same kinds of values.
 */
final class Json {

	private Json() {
	}

	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(v, sb);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(Object v, StringBuilder sb) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				if (!first)
					sb.append(',');
				first = false;
				string(e.getKey(), sb);
				sb.append(':');
				write(e.getValue(), sb);
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<Object>) v) {
				if (!first)
					sb.append(',');
				first = false;
				write(o, sb);
			}
			sb.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			string(v.toString(), sb);
		}
	}

	private static void string(String s, StringBuilder sb) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}

	/** Parses JSON text; throws IllegalArgumentException on malformed input. */
	static Object parse(String text) {
		Json.Reader r = new Json.Reader(text);
		Object v = r.value();
		r.skipWs();
		if (r.pos != text.length())
			throw new IllegalArgumentException("trailing text at " + r.pos);
		return v;
	}

	private static final class Reader {
		final String s;
		int pos;

		Reader(String s) {
			this.s = s;
		}

		void skipWs() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
		}

		char peek() {
			skipWs();
			if (pos >= s.length())
				throw new IllegalArgumentException("unexpected end");
			return s.charAt(pos);
		}

		void expect(char c) {
			if (peek() != c)
				throw new IllegalArgumentException("expected " + c + " at " + pos);
			pos++;
		}

		Object value() {
			char c = peek();
			if (c == '{') {
				pos++;
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				if (peek() == '}') {
					pos++;
					return m;
				}
				do {
					String k = str();
					expect(':');
					m.put(k, value());
				} while (comma('}'));
				return m;
			}
			if (c == '[') {
				pos++;
				List<Object> l = new ArrayList<Object>();
				if (peek() == ']') {
					pos++;
					return l;
				}
				do {
					l.add(value());
				} while (comma(']'));
				return l;
			}
			if (c == '"')
				return str();
			int start = pos;
			while (pos < s.length() && "{}[],: \t\r\n\"".indexOf(s.charAt(pos)) < 0)
				pos++;
			String word = s.substring(start, pos);
			if (word.equals("true"))
				return Boolean.TRUE;
			if (word.equals("false"))
				return Boolean.FALSE;
			if (word.equals("null"))
				return null;
			try {
				return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("bad value at " + start);
			}
		}

		boolean comma(char close) {
			char c = peek();
			pos++;
			if (c == ',')
				return true;
			if (c == close)
				return false;
			throw new IllegalArgumentException("expected , or " + close + " at " + (pos - 1));
		}

		String str() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (pos >= s.length())
					throw new IllegalArgumentException("unterminated string");
				char c = s.charAt(pos++);
				if (c == '"')
					return sb.toString();
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				char e = s.charAt(pos++);
				switch (e) {
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default: sb.append(e);
				}
			}
		}
	}
}
