/*
 * Builds a NilNode without reading anything from the stream.
 */
package ch.tkl.rwbase;

public class NilTag implements Tag {

	@Override
	public Node buildNode(ReadSerz readSerz) {
		return new NilNode();
	}

}
