// Stand-in for the app's backend, which can't be had: a small working replacement for tests and local runs (stubs/README.md).
package stub;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes the XML replies of the backend stand-in without any whitespace inside values, plus the
 * text helpers (XML/HTML escaping, HTML unescaping of the fields the app sends escaped).
 */
final class Xml {

	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	private final Deque<String> open = new ArrayDeque<>();

	/** Opens an element; attrs are name/value pairs. */
	Xml open(String name, String... attrs) {
		start(name, attrs);
		sb.append('>');
		open.push(name);
		return this;
	}

	/** An element without content. */
	Xml empty(String name, String... attrs) {
		start(name, attrs);
		sb.append("/>");
		return this;
	}

	/** An element holding one text node (or nothing when the text is empty). */
	Xml text(String name, String text) {
		sb.append('<').append(name).append('>').append(escape(text, false)).append("</").append(name).append('>');
		return this;
	}

	Xml close() {
		sb.append("</").append(open.pop()).append('>');
		if (open.size() <= 1) {
			sb.append('\n');
		}
		return this;
	}

	@Override
	public String toString() {
		while (!open.isEmpty()) {
			close();
		}
		return sb.toString();
	}

	private void start(String name, String... attrs) {
		sb.append('<').append(name);
		for (int i = 0; i + 1 < attrs.length; i += 2) {
			sb.append(' ').append(attrs[i]).append("=\"").append(escape(attrs[i + 1], true)).append('"');
		}
	}

	/** XML escaping; drops characters XML 1.0 does not allow. */
	static String escape(String text, boolean attribute) {
		if (text == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append(attribute ? "&quot;" : "\""); break;
			case '\n': out.append(attribute ? "&#10;" : "\n"); break;
			case '\t': out.append(attribute ? "&#9;" : "\t"); break;
			case '\r': break;
			default:
				if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF) {
					out.append(c);
				}
			}
		}
		return out.toString();
	}

	/** Escaping for the HTML pages. */
	static String html(String text) {
		return escape(text, true).replace("&#10;", "<br>").replace("&#9;", " ");
	}

	//
	// HTML unescaping (the app sends typed text through commons-lang escapeHtml)
	//

	/** ISO-8859-1 entity names for the characters 160..255, in order. */
	private static final String LATIN1 = "nbsp iexcl cent pound curren yen brvbar sect uml copy ordf laquo not shy reg macr "
			+ "deg plusmn sup2 sup3 acute micro para middot cedil sup1 ordm raquo frac14 frac12 frac34 iquest "
			+ "Agrave Aacute Acirc Atilde Auml Aring AElig Ccedil Egrave Eacute Ecirc Euml Igrave Iacute Icirc Iuml "
			+ "ETH Ntilde Ograve Oacute Ocirc Otilde Ouml times Oslash Ugrave Uacute Ucirc Uuml Yacute THORN szlig "
			+ "agrave aacute acirc atilde auml aring aelig ccedil egrave eacute ecirc euml igrave iacute icirc iuml "
			+ "eth ntilde ograve oacute ocirc otilde ouml divide oslash ugrave uacute ucirc uuml yacute thorn yuml";
	private static final Map<String, Integer> ENTITIES = new HashMap<>();

	static {
		String[] names = LATIN1.split(" ");
		for (int i = 0; i < names.length; i++) {
			ENTITIES.put(names[i], 160 + i);
		}
		Object[] more = { "amp", 38, "lt", 60, "gt", 62, "quot", 34, "apos", 39, "euro", 8364, "ndash", 8211, "mdash", 8212,
				"lsquo", 8216, "rsquo", 8217, "sbquo", 8218, "ldquo", 8220, "rdquo", 8221, "bdquo", 8222, "hellip", 8230,
				"bull", 8226, "trade", 8482, "permil", 8240, "dagger", 8224, "lsaquo", 8249, "rsaquo", 8250, "OElig", 338,
				"oelig", 339, "Scaron", 352, "scaron", 353, "Yuml", 376, "fnof", 402, "circ", 710, "tilde", 732,
				"ensp", 8194, "emsp", 8195, "thinsp", 8201, "minus", 8722, "larr", 8592, "rarr", 8594, "frasl", 8260 };
		for (int i = 0; i < more.length; i += 2) {
			ENTITIES.put((String) more[i], (Integer) more[i + 1]);
		}
	}

	/** Turns &amp;amp; &amp;auml; &amp;#8364; &amp;#x20AC; and the like back into characters. */
	static String unescapeHtml(String text) {
		if (text == null || text.indexOf('&') < 0) {
			return text == null ? "" : text;
		}
		StringBuilder out = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int semi = c == '&' ? text.indexOf(';', i) : -1;
			if (semi > i + 1 && semi - i <= 10) {
				String name = text.substring(i + 1, semi);
				Integer code = null;
				try {
					if (name.startsWith("#x") || name.startsWith("#X")) {
						code = Integer.parseInt(name.substring(2), 16);
					} else if (name.startsWith("#")) {
						code = Integer.parseInt(name.substring(1));
					} else {
						code = ENTITIES.get(name);
					}
				} catch (NumberFormatException e) {
					code = null;
				}
				if (code != null && Character.isValidCodePoint(code)) {
					out.appendCodePoint(code);
					i = semi + 1;
					continue;
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}
}
