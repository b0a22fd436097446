/*
 * Builds a BlobNode, which consumes the size and skips the data.
 */
package ch.tkl.rwbase;

public class BlobTag implements Tag {

	@Override
	public String toString() {
		return "BlobTag";
	}
	
	@Override
	public Node buildNode(ReadSerz readSerz) {
		return new BlobNode(readSerz);
	}

}
