/*
 * A reference line: each of its records reads a little-endian s32 and stores its decimal text as
 * the node's id.
 */
package ch.tkl.rwbase;

public class RefTag implements Tag {

	private String name;

	public RefTag(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Ref: " + name;
	}

	/**
	 * Reads the id the reference points to.
	 */
	@Override
	public Node buildNode(ReadSerz readSerz) {
		RefNode r = new RefNode(name);
		r.setId(Integer.toString(readSerz.getInt()));
		return r;
	}
}
