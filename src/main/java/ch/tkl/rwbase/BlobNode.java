/*
 * Holds one blob of raw bytes, either as a window into a ReadSerz or as hex text gathered through
 * setValue/appendValue, and gives it back as a byte array or as a d:blob element.
 */
package ch.tkl.rwbase;

public class BlobNode implements Node {

	/**
	 * Indexed by a character's low five bits; getBytes takes the entries for two characters as the
	 * high and low four bits of one byte.
	 */
	private static int[] VAL = { 0, 10, 11, 12, 13, 14, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0,
			0, 0, 0, 0, 0, 0 };

	private ReadSerz bb;
	private int size;
	private int offset;

	private StringBuilder value = null;
	
	/**
	 * Reads the length, remembers where the data starts and jumps past it, so parsing goes on
	 * after the blob while its bytes are read only when asked for.
	 */
	public BlobNode(ReadSerz bb) {
		this.bb = bb;
		this.size = bb.getInt();
		this.offset = bb.position();
		bb.position(offset + size);
	}

	/**
	 * For blobs built from text; the text must be supplied before getBytes is called, and it must
	 * hold size bytes' worth of pairs.
	 */
	public BlobNode(int size) {
		this.size = size;
	}

	@Override
	public String getName() {
		return "data";
	}
	
	public byte[] getBytes() {
		byte[] buf = new byte[size];
		if (bb != null) {
			// Moves the shared reader and leaves it just after the blob data; toString does the
			// same.
			bb.position(offset);
			bb.get(buf);
		} else {
			int offset = 0;
			for (int i = 0; i < size; i++) {
				int v = VAL[value.charAt(offset) & 0x1f] * 16 + VAL[value.charAt(offset + 1) & 0x1f];
				buf[i] = (byte) v;
				offset += 2;
				// Separator handling matches toString: a space is skipped once, and "\r" skips the
				// "\r\n" pair. An XML parser hands a line end on as "\n" alone, skipped once.
				if (offset < value.length()) {
					char c = value.charAt(offset);
					if (c == ' ' || c == '\n') {
						offset++;
					} else if (c == '\r') {
						offset += 2;
					}
				}
			}
		}
		return buf;
	}
	
	@Override
	public String toString() {
		if (bb != null) bb.position(offset);
		StringBuilder sb = new StringBuilder(size * 3);
		sb.append("<d:blob d:size=\"").append(size).append("\">");
		if (value != null) {
			sb.append(value);
		} else {
			int entry = 0;
			for (int i = 0; i < size; i++) {
				// The mask has bits 8, 16, 24 and 32 set, so a space goes before the 9th, 17th and
				// 25th byte of each 32-byte row, and entry is reset before it reaches 32.
				if (((1L << entry) & 0x101010100L) != 0L) {
					sb.append(" ");
				}
				sb.append(Utils.hex(bb.get()));
				if (++entry == 32) {
					sb.append("\r\n");
					entry = 0;
				}
			}
		}
		sb.append("</d:blob>");
		return sb.toString();
	}

	/**
	 * Appends like appendValue, so text from several calls builds up.
	 */
	public void setValue(String value) {
		initValue();
		this.value.append(value);
	}

	public void appendValue(String string) {
		initValue();
		value.append(string);
	}


	private void initValue() {
		if (value == null) {
			value = new StringBuilder();
		}
	}

}
