package ch.tkl.rwbase;

import java.util.ArrayList;
import java.util.List;

/**
 * A structure and its children. The top node of a file carries the namespace declaration, so
 * printing it prints the whole document.
 */
public class StructureNode implements Node {

	private String name;
	private boolean top;
	private int id;
	private List<Node> nodes;

	/**
	 * The name gets the same "::" to "-" replacement as EndTag, so that start and end match.
	 * childCount is the expected number of children.
	 */
	public StructureNode(String name, boolean top, int id, int childCount) {
		this.name = name.replace("::", "-");
		this.top = top;
		this.id = id;
		this.nodes = new ArrayList<>(childCount);
	}

	@Override
	public String getName() {
		return name;
	}

	public boolean isTop() {
		return top;
	}

	public List<Node> getNodes() {
		return nodes;
	}

	public void addNode(Node node) {
		nodes.add(node);
	}

	/**
	 * Each child goes on a line of its own. d:id is written only when the id is not 0.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(name);
		if (top) {
			sb.append(" xmlns:d=\"http://www.kuju.com/TnT/2003/Delta\" d:version=\"1.0\"");
		}
		if (id != 0) {
			sb.append(" d:id=\"").append(id).append('"');
		}
		sb.append(">\n");
		for (Node n : nodes) {
			sb.append(n).append("\n");
		}
		sb.append("</").append(name).append(">");
		return sb.toString();
	}
}
