/*
 * Closing element node; toString renders it as "</name>".
 */
package ch.tkl.rwbase;

public class EndNode implements Node {

	private String name;

	public EndNode(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "</" + name + ">";
	}
	
	@Override
	public String getName() {
		return name;
	}

}
