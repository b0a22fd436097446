package ch.tkl.rwbase;

public interface Node {

	/** Return the node formatted for display */
	public String toString();

	/**
	 * BlobNode reports "data" and NilNode "nil". Other nodes return their own name.
	 */
	public String getName();
	
}
