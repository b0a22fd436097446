/*
 * Small static text helpers: a byte as two hex digits, as used in the reader's unknown-kind
 * message, and XML escaping.
 */
package ch.tkl.rwbase;

public class Utils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Two upper-case hex digits, e.g. -1 becomes "FF".
	 */
	public static String hex(byte b) {
		// The shift is signed, but the mask keeps only the high nibble, so -1 (0xFF) gives F and
		// F.
		return new String(new char[] { HEX[(b >> 4) & 0xF], HEX[b & 0xF] });
	}

	/**
	 * Escapes the five XML special characters.
	 */
	public static String xmlEncode(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
