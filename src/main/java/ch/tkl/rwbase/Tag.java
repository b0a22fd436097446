package ch.tkl.rwbase;

/**
 * One line of the binary format. The fixed part is read when the line is defined, and each
 * buildNode reads the variable part of one record.
 */
public interface Tag {

	public Node buildNode(ReadSerz readSerz);

}
