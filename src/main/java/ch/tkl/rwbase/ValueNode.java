/*
 * Holds one typed scalar of a serialized tree and converts it between three forms: binary data
 * read through ReadSerz, XML text collected by a SAX handler, and a typed Java object. Nodes built
 * from the reader fill value at construction and derive their printed text later in checkSValue.
 * Nodes built from XML start with text only and derive value on the first getValue call. toString
 * writes the node as an XML element whose d:type carries the type string, so both paths end in the
 * same text form.
 */
package ch.tkl.rwbase;

import java.math.BigInteger;
import java.util.BitSet;

import org.xml.sax.Attributes;

public class ValueNode implements Node
{
    /**
     * Hex one followed by sixteen zeros, i.e. 2^64; adding it to a negative sUInt64 long gives the
     * unsigned reading, e.g. -1 becomes 18446744073709551615.
     */
    private static BigInteger LONG_OFFSET = new BigInteger("10000000000000000", 16);
    /**
     * Character sets used by trim: integers keep signs and digits, and floats also keep a point
     * and exponent letters.
     */
    private static BitSet NUMBER_CHARS = forChars("+-0123456789");
    private static BitSet FLOAT_CHARS = forChars("Ee.+-0123456789");

    private static BitSet forChars(String chars)
    {
        BitSet result = new BitSet();
        for (char c : chars.toCharArray())
        {
            result.set(c);
        }
        return result;
    }

    private String name;
    private String type;
    /**
     * Extra attribute text written verbatim after d:type in toString, with its own leading space;
     * it stays empty for non-float types.
     */
    private String attrs = "";
    /**
     * Printed text before XML encoding; null until setValue supplies it or checkSValue derives it.
     */
    private String svalue = null;
    /**
     * Typed value (String, Float, Double, Boolean, Long, Integer, Short or Byte, depending on
     * type); null until it is read or parsed.
     */
    private Object value = null;
    private ReadSerz reader;

    /**
     * XML path: the text arrives later through setValue, and for any type containing "Float" the
     * d:alt_encoding attribute is copied so the output keeps it; value stays null until getValue.
     */
    public ValueNode(String name, String type, Attributes xmlAttrs) {
        this.name = name;
        this.type = type;
        if (type.contains("Float")) {
            attrs = " d:alt_encoding=\"" + xmlAttrs.getValue("d:alt_encoding") + "\" d:precision=\"string\"";
        }
    }

    /**
     * Binary path: the value is taken from the reader immediately, and an empty name becomes "e".
     */
    public ValueNode(String name, String type, ReadSerz reader)
    {
        if (name.length() == 0) {
            this.name = "e";
        } else {
            this.name = name;
        }
        this.type = type;
        this.reader = reader;
        readValue();
    }

    @Override
    public String getName()
    {
        return name;
    }

    private void readValue()
    {
        // Unsigned types are stored in the same-width signed Java type, which keeps the raw bits;
        // checkSValue masks them back to unsigned text. Only cDeltaString sets svalue here.
        switch (type)
        {
            case "cDeltaString":
                svalue = reader.readString();
                value = svalue;
                break;

            case "sFloat32":
                float f = reader.getFloat();
                value = Float.valueOf(f);
                break;
            case "sFloat64":
                double d = reader.getDouble();
                value = Double.valueOf(d);
                break;
            case "bool":
                int v = reader.get();
                value = Boolean.valueOf(v == 1);
                break;
            case "sInt64":
                long l = reader.getLong();
                value = Long.valueOf(l);
                break;
            case "sUInt64":
                l = reader.getLong();
                value = Long.valueOf(l);
                break;
            case "sInt32":
                v = reader.getInt();
                value = Integer.valueOf(v);
                break;
            case "sUInt32":
                v = reader.getInt();
                value = Integer.valueOf(v);
                break;
            case "sInt16":
                v = reader.getShort();
                value = Short.valueOf((short) v);
                break;
            case "sUInt16":
                // The mask and the short cast cancel out, so raw 0xFFFF is stored as Short -1
                // either way.
                v = 0xFFFF & reader.getShort();
                value = Short.valueOf((short) v);
                break;
            case "sUInt8":
                v = 0xFF & reader.get();
                value = Byte.valueOf((byte) v);
                break;
            // An unknown type stops construction, and the message includes the stream offset.
            default:
                System.out.println("Unknown type " + type);
                throw new IllegalArgumentException("Unknown type " + type +
                        " in Value tag " + name + " at offset " + reader.position());
        }
    }

    /**
     * Appends instead of replacing because SAX may deliver one element's text in several chunks;
     * the first call on a null svalue simply stores the text.
     */
    public void setValue(String value)
    {
        if (this.svalue == null)
        {
            this.svalue = value;
        } else
        {
            this.svalue = this.svalue + value;
        }
    }

    /**
     * Derives svalue, and for floats also attrs, from value once; if svalue is already set,
     * whether from XML or from an earlier call, it returns at once.
     */
    private void checkSValue() {
        if (svalue != null) {
            return;
        } else if ("sFloat32".equals(type)) {
            float f = ((Float)value).floatValue();
            // The float is widened to double before its bits are taken, so both float types
            // produce a 64-bit encoding with its bytes reversed; e.g. 1.0 has bits
            // 3FF0000000000000 and prints as 000000000000F03F.
            attrs = String.format(" d:alt_encoding=\"%016X\" d:precision=\"string\"",
                    Long.reverseBytes(Double.doubleToLongBits(f)));
            svalue = ReadSerz.format(f);
        } else if ("sFloat64".equals(type)) {
            double f = ((Double)value).doubleValue();
            attrs = String.format(" d:alt_encoding=\"%016X\" d:precision=\"string\"",
                    Long.reverseBytes(Double.doubleToLongBits(f)));
            svalue = ReadSerz.format(f);
        } else if ("bool".equals(type)) {
            boolean v = ((Boolean)value).booleanValue();
            svalue = v ? "1" : "0";
        } else if ("sInt64".equals(type)) {
            long v = ((Long)value).longValue();
            svalue = Long.toString(v);
        } else if ("sUInt64".equals(type)) {
            long v = ((Long)value).longValue();
            if (v >= 0) {
                svalue = Long.toString(v);
            } else {
                BigInteger bv = BigInteger.valueOf(v);
                svalue = "" + bv.add(LONG_OFFSET);
            }
        } else if ("sInt32".equals(type)) {
            int v = ((Integer)value).intValue();
            svalue = Integer.toString(v);
        } else if ("sUInt32".equals(type)) {
            long v = ((Integer)value).intValue();
            // Masking with 0xFFFFFFFFL restores the unsigned value, e.g. Integer -1 prints as
            // 4294967295; the 16-bit and 8-bit branches mask with 0xFFFF and 0xFF in the same way.
            svalue = Long.toString(v & 0xFFFFFFFFL);
        } else if ("sInt16".equals(type)) {
            int v = ((Short)value).shortValue();
            svalue = Integer.toString(v);
        } else if ("sUInt16".equals(type)) {
            int v = ((Short)value).shortValue();
            svalue = Integer.toString(v & 0xFFFF);
        } else if ("sUInt8".equals(type)) {
            int v = ((Byte)value).byteValue();
            svalue = Integer.toString(v & 0xFF);
        } else {
            System.out.println("Unknown type " + type);
            throw new IllegalArgumentException("Unknown type " + type +
                    " in Value tag " + name + " at offset " + reader.position());
        }
    }

    @Override
    public String toString()
    {
        checkSValue();
        StringBuilder sb = new StringBuilder();
        // Type and attrs are written unencoded; only svalue passes through Utils.xmlEncode.
        sb.append("<").append(name).append(" d:type=\"").append(type + "\"").append(attrs).append(">");
        sb.append(Utils.xmlEncode(svalue));
        sb.append("</").append(name).append(">");
        return sb.toString();
    }

    /**
     * The text as it is printed, before XML encoding.
     */
    public String getText() {
        checkSValue();
        return svalue;
    }

    /**
     * XML-built nodes parse their text on the first call and cache the result; reader-built nodes
     * already hold value.
     */
    public Object getValue() {
        if (value == null) {
            initValueFromContent();
        }
        return value;
    }

    /**
     * Strips surrounding whitespace, then keeps only the leading run of allowed characters, e.g.
     * "12.5 m" gives "12.5"; text that starts with no allowed character gives "", which the
     * parsers reject with NumberFormatException.
     */
    private static String trim(String value, BitSet chars) {
        value = value.trim();

        int i = 0;
        while (i < value.length() && chars.get(value.charAt(i))) {
            i++;
        }
        return value.substring(0, i);
    }

    private void initValueFromContent() {
        if ("cDeltaString".equals(type)) {
            value = svalue;
        } else if ("sFloat32".equals(type)) {
            value = Float.parseFloat(trim(svalue, FLOAT_CHARS));
        } else if ("sFloat64".equals(type)) {
            value = Double.parseDouble(trim(svalue, FLOAT_CHARS));
        } else if ("bool".equals(type)) {
            // Only the exact text "1" gives true; anything else, including text with surrounding
            // spaces, gives false.
            value = "1".equals(svalue);
        } else if ("sInt64".equals(type)) {
            value = Long.parseLong(trim(svalue, NUMBER_CHARS));
        } else if ("sUInt64".equals(type)) {
            // BigInteger.longValue keeps the low 64 bits, so "18446744073709551615" becomes -1L,
            // which reverses the conversion in checkSValue.
            BigInteger bi = new BigInteger(trim(svalue, NUMBER_CHARS));
            value = Long.valueOf(bi.longValue());
        } else if ("sInt32".equals(type)) {
            value = Integer.valueOf(trim(svalue, NUMBER_CHARS));
        } else if ("sUInt32".equals(type)) {
            // The text is parsed into a wider type and then cast down, so unsigned values above
            // the signed range wrap, e.g. "4294967295" becomes -1; the 16-bit and 8-bit branches
            // work the same way.
            value = (int) Long.parseLong(trim(svalue, NUMBER_CHARS));
        } else if ("sInt16".equals(type)) {
            value = Short.valueOf(trim(svalue, NUMBER_CHARS));
        } else if ("sUInt16".equals(type)) {
            value = (short) Integer.parseInt(trim(svalue, NUMBER_CHARS));
        } else if ("sUInt8".equals(type)) {
            value = (byte) Integer.parseInt(trim(svalue, NUMBER_CHARS));
        } else {
            System.out.println("Unknown type " + type);
            // reader is null for XML-built nodes, so the offset is added only when a reader
            // exists.
            throw new IllegalArgumentException("Unknown type " + type +
                    " in Value tag " + name + (reader == null ? "" : " at offset " + reader.position()));
        }
    }
}
