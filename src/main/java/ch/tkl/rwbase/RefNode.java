package ch.tkl.rwbase;

/**
 * A reference to the structure with the given id.
 */
public class RefNode implements Node {

	private String name;
	private String id = "";

	public RefNode(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	/**
	 * SAX may deliver the text in several chunks, so each chunk is appended.
	 */
	public void setId(String id) {
		this.id = this.id + id;
	}

	@Override
	public String toString() {
		return "<" + name + " d:type=\"ref\">" + id + "</" + name + ">";
	}
}
