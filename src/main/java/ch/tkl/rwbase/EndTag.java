/*
 * Reader tag for an end element; its name has each "::" replaced by "-".
 */
package ch.tkl.rwbase;

public class EndTag implements Tag {

	private String name;

	public EndTag(String name) {
		// For example, "a::b" becomes "a-b".
		this.name = name.replace("::", "-");
	}

	@Override
	public String toString() {
		return "End: " + name;
	}

	@Override
	public Node buildNode(ReadSerz readSerz) {
		return new EndNode(name);
	}
}
