/*
 * Holds an array of typed values, either read from a ReadSerz or gathered as text through
 * setValue. The reader constructor parses the values eagerly but also records where they start,
 * and toString re-reads most types from that position. A node built from text keeps only the
 * string until getValues splits it into an array of count elements. The Type enum maps each
 * element type name to a cast, so getValueList can return any array as a List.
 */
package ch.tkl.rwbase;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MultiValueNode implements Node {

	/**
	 * Object arrays are wrapped as a view; primitive arrays are boxed one element at a time
	 * through reflection.
	 */
	private static List<Object> getList(Object val) {
		if (val instanceof Object[]) {
			return Arrays.asList((Object[]) val);
		}
		int len = Array.getLength(val);
		List<Object> result = new ArrayList<>();
		for (int i = 0; i < len; i++) {
			result.add(Array.get(val, i));
		}
		return result;
	}

	/**
	 * One constant per element type name; each one casts getValues to its own array type.
	 */
	private enum Type {
		TString("cDeltaString") {

			@Override
			public List<Object> asList(MultiValueNode n) {
				String[] s = (String[]) n.getValues();
				return getList(s);
			}

		},
		TFloat("sFloat32") {

			@Override
			public List<Object> asList(MultiValueNode n) {
				float[] s = (float[]) n.getValues();
				return getList(s);
			}

		},
		TBool("bool") {

			@Override
			public List<Object> asList(MultiValueNode n) {
				boolean[] s = (boolean[]) n.getValues();
				return getList(s);
			}

		},
		TULong("sUInt64") {

			@Override
			public List<Object> asList(MultiValueNode n) {
				long[] s = (long[]) n.getValues();
				return getList(s);
			}

		},
		TInt("sInt32") {

			@Override
			public List<Object> asList(MultiValueNode n) {
				int[] s = (int[]) n.getValues();
				return getList(s);
			}
		};

		private String typeName;

		Type(String typeName) {
			this.typeName = typeName;
		}

		public String getTypeName() {
			return typeName;
		}
		
		public abstract List<Object> asList(MultiValueNode n);

		private static final Map<String, Type> typeMap;

		static {
			Map<String, Type> m = new HashMap<>();
			for (Type t : values()) {
				m.put(t.getTypeName(), t);
			}
			typeMap = Collections.unmodifiableMap(m);
		}

		/**
		 * Returns null for a name not listed in the enum.
		 */
		public static Type forTypeName(String tn) {
			return typeMap.get(tn);
		}

	}

	private String name;
	private String type;
	private int count;
	private int pos;
	private ReadSerz bb;

	/**
	 * Text from XML; when set, toString writes it back as it was given, instead of the values.
	 */
	private String value = null;

	// array of the element type
	private Object values;

	public MultiValueNode(String name, String type, int count) {
		this.name = name;
		this.type = type;
		this.count = count;
	}

	/**
	 * An empty name becomes "e", as in MultiValueTag; an unknown type is printed and then rejected
	 * with IllegalArgumentException.
	 */
	public MultiValueNode(String name, String type, ReadSerz bb) {
		if (name.length() == 0) {
			this.name = "e";
		} else {
			this.name = name;
		}
		this.type = type;
		// The element count is a single value taken from the reader; the values follow it.
		this.count = bb.get();
		this.bb = bb;
		// Position of the first value, used by toString to read them again.
		this.pos = bb.position();
		if ("cDeltaString".equals(type)) {
			String[] sv = new String[count];
			for (int i = 0; i < count; i++) {
				sv[i] = bb.readString();
			}
			this.values = sv;
		} else if ("sFloat32".equals(type)) {
			float[] fv = new float[count];
			for (int i = 0; i < count; i++) {
				fv[i] = bb.getFloat();
			}
			this.values = fv;
		} else if ("bool".equals(type)) {
			boolean[] bv = new boolean[count];
			for (int i = 0; i < count; i++) {
				bv[i] = bb.get() == 1;
			}
			this.values = bv;
		} else if ("sUInt64".equals(type)) {
			long[] lv = new long[count];
			for (int i = 0; i < count; i++) {
				lv[i] = bb.getLong();
			}
			this.values = lv;
		} else if ("sInt32".equals(type)) {
			int[] iv = new int[count];
			for (int i = 0; i < count; i++) {
				iv[i] = bb.getInt();
			}
			this.values = iv;
		} else {
			System.out.println("Unknown type " + type);
			throw new IllegalArgumentException("Unknown type " + type + " in MultiValue tag " + name + " at offset " + bb.position());
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (bb != null) {
			// Rewinds so the values can be read a second time; the reader ends up after the last
			// one.
			bb.position(pos);
		}
		sb.append("<").append(name).append(" d:numElements=\"").append(count).append("\" d:elementType=\"").append(type).append('"');
		if ("cDeltaString".equals(type)) {
			sb.append(">");
			if (value != null) {
				sb.append(Utils.xmlEncode(value));
			} else {
				// Strings come from the parsed array, not the reader, each followed by ", ".
				for (String s : (String[]) getValues()) {
					sb.append(Utils.xmlEncode(s) + ", ");
				}
			}
		} else if ("sFloat32".equals(type)) {
			sb.append(" d:precision=\"string\">");
			if (value != null) {
				sb.append(value);
			} else {
				for (int i = 0; i < count; i++) {
					if (i > 0) {
						sb.append(" ");
					}
					// "%.7f" writes seven decimals, so 1.5 becomes 1.5000000, with values
					// separated by spaces and not by commas.
					float f = bb.getFloat();
					// The root locale keeps the decimal point on every machine.
					sb.append(String.format(Locale.ROOT, "%.7f", f));
				}
			}
		} else if ("bool".equals(type)) {
			sb.append(">");
			if (value != null) {
				sb.append(value);
			} else {
				for (int i = 0; i < count; i++) {
					// Writes the raw byte, so a true value shows as 1, matching how the reader
					// decides what is true.
					int v = bb.get();
					sb.append(v + ", ");
				}
			}
		} else if ("sUInt64".equals(type)) {
			sb.append(">");
			if (value != null) {
				sb.append(value);
			} else {
				for (int i = 0; i < count; i++) {
					long v = bb.getLong();
					sb.append(Long.toString(v) + ", ");
				}
			}
		} else if ("sInt32".equals(type)) {
			sb.append(">");
			if (value != null) {
				sb.append(value);
			} else {
				for (int i = 0; i < count; i++) {
					int v = bb.getInt();
					sb.append(v + ", ");
				}
			}
		}

		sb.append("</").append(name).append(">");
		return sb.toString();
	}

	/**
	 * SAX may deliver the text in several chunks, so each chunk is appended.
	 */
	public void setValue(String string) {
		this.value = value == null ? string : value + string;
	}

	/**
	 * Built lazily for nodes made from text; nodes from the reader already hold their array.
	 */
	public Object getValues() {
		if (values == null) {
			initValueFromContent();
		}
		return values;
	}

	/**
	 * Goes through getValues, so a text-built node is parsed on the first call.
	 */
	public List<Object> getValueList() {
		Type t = Type.forTypeName(this.type);
		return t.asList(this);
	}

	/**
	 * Fills an array of count elements from the value string, whose values are separated by spaces
	 * or commas as toString writes them. Only the text "1" is true.
	 */
	private void initValueFromContent() {
		// Trimming and then splitting on runs of spaces and commas turns "1, 2, " into ["1", "2"];
		// the trailing empty piece is dropped.
		String[] parts = (value == null ? "" : value.trim()).split("[\\s,]+");
		if ("cDeltaString".equals(type)) {
			// Pads with null if there are fewer parts than count and drops any extra parts.
			this.values = Arrays.copyOf(parts, count);
		} else if ("sFloat32".equals(type)) {
			float[] fv = new float[count];
			for (int i = 0; i < count; i++) {
				fv[i] = Float.parseFloat(parts[i]);
			}
			this.values = fv;
		} else if ("bool".equals(type)) {
			boolean[] bv = new boolean[count];
			for (int i = 0; i < count; i++) {
				bv[i] = "1".equals(parts[i]);
			}
			this.values = bv;
		} else if ("sUInt64".equals(type)) {
			long[] lv = new long[count];
			for (int i = 0; i < count; i++) {
				// longValue keeps the low 64 bits, so 18446744073709551615 becomes -1.
				lv[i] = new BigInteger(parts[i]).longValue();
			}
			this.values = lv;
		} else if ("sInt32".equals(type)) {
			int[] iv = new int[count];
			for (int i = 0; i < count; i++) {
				iv[i] = Integer.parseInt(parts[i]);
			}
			this.values = iv;
		} else {
			System.out.println("Unknown type " + type);
			throw new IllegalArgumentException("Unknown type " + type + " in Value tag " + name + (bb == null ? "" : " at offset " + bb.position()));
		}
	}

}
