/*
 * Reader tag for a multi-value element; it builds one MultiValueNode each time it is used.
 */
package ch.tkl.rwbase;

public class MultiValueTag implements Tag {

	private String name;
	private String type = null;

	public MultiValueTag(String name) {
		if (name.length() == 0) {
			name = "e";
		}
		this.name = name;
	}

	@Override
	public String toString() {
		return "MultiValue: " + name + " type=" + type;
	}
	
	@Override
	public Node buildNode(ReadSerz readSerz) {
		// Only the first build reads the element type from the stream; later builds of the same
		// tag reuse the cached type.
		if (type == null) {
			this.type = readSerz.readString();
		}
		return new MultiValueNode(name, type, readSerz);
	}

}
