/*
 * Unchecked exception carrying only a message about element nesting.
 */
package ch.tkl.rwbase;

public class InvalidNestingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidNestingException(String message) {
		super(message);
	}
}
