package ch.tkl.rwbase;

public class StructureTag implements Tag {

	private String name;

	public StructureTag(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Structure: " + name;
	}

	/**
	 * Reads the child count (one unsigned byte) and the id.
	 */
	@Override
	public Node buildNode(ReadSerz readSerz) {
		int childCount = readSerz.get() & 0xFF;
		int id = readSerz.getInt();
		return new StructureNode(name, readSerz.isTop(), id, childCount);
	}
}
