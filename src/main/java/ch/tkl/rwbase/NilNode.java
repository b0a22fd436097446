/*
 * Node for an empty value, written as <d:nil/>.
 */
package ch.tkl.rwbase;

public class NilNode implements Node {

	@Override
	public String getName() {
		return "nil";
	}

	@Override
	public String toString() {
		return "<d:nil/>";
	}

}
