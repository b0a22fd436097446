/*
 * Creates ValueNodes from a binary stream for one tag name, reading the type string only on the
 * first build.
 */
package ch.tkl.rwbase;

public class ValueTag implements Tag
{
    private String name;
    private String type = null;

    public ValueTag(String name) {
        // TODO should this really be needed?
        if (name.length() == 0) {
            name = "e";
        }
        this.name = name;
    }

    @Override
    public String toString() {
        return "Value: " + name + " type=" + type;
    }

    @Override
    public Node buildNode(ReadSerz readSerz)
    {
        // Cached after the first call, so later builds read only a value.
        if (type == null) {
            type = readSerz.readString();
        }
        return new ValueNode(name, type, readSerz);
    }
}
