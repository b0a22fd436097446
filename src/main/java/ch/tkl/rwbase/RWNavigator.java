package ch.tkl.rwbase;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jaxen.DefaultNavigator;
import org.jaxen.JaxenConstants;
import org.jaxen.XPath;

/**
 * Navigates the node tree for jaxen. Every {@link Node} is an element named by getName(), and a
 * {@link StructureNode}'s children are its child axis. A list of nodes, as getNodes() returns it,
 * is the document; the top structure of a file leads to a document that holds just that node.
 */
public class RWNavigator extends DefaultNavigator {

	private static final long serialVersionUID = 1L;

	private static final RWNavigator INSTANCE = new RWNavigator();

	public static RWNavigator getInstance() {
		return INSTANCE;
	}

	@Override
	public Iterator<?> getChildAxisIterator(Object contextNode) {
		if (contextNode instanceof List) {
			return ((List<?>) contextNode).iterator();
		} else if (contextNode instanceof StructureNode) {
			return ((StructureNode) contextNode).getNodes().iterator();
		}
		return JaxenConstants.EMPTY_ITERATOR;
	}

	/**
	 * Nodes know no parent, so only a document or a top structure leads to a document.
	 */
	@Override
	public Object getDocumentNode(Object contextNode) {
		if (contextNode instanceof List) {
			return contextNode;
		} else if (contextNode instanceof StructureNode && ((StructureNode) contextNode).isTop()) {
			return Collections.singletonList(contextNode);
		}
		return null;
	}

	@Override
	public String getElementNamespaceUri(Object element) {
		return "";
	}

	@Override
	public String getElementName(Object element) {
		return ((Node) element).getName();
	}

	@Override
	public String getElementQName(Object element) {
		return ((Node) element).getName();
	}

	@Override
	public String getAttributeNamespaceUri(Object attr) {
		return null;
	}

	@Override
	public String getAttributeName(Object attr) {
		return null;
	}

	@Override
	public String getAttributeQName(Object attr) {
		return null;
	}

	@Override
	public boolean isDocument(Object object) {
		return object instanceof List;
	}

	@Override
	public boolean isElement(Object object) {
		return object instanceof Node;
	}

	@Override
	public boolean isAttribute(Object object) {
		return false;
	}

	@Override
	public boolean isNamespace(Object object) {
		return false;
	}

	@Override
	public boolean isComment(Object object) {
		return false;
	}

	@Override
	public boolean isText(Object object) {
		return false;
	}

	@Override
	public boolean isProcessingInstruction(Object object) {
		return false;
	}

	@Override
	public String getCommentStringValue(Object comment) {
		return null;
	}

	/**
	 * A value's text, a reference's id, an array's values separated by spaces, and for a
	 * structure the text of all its descendants.
	 */
	@Override
	public String getElementStringValue(Object element) {
		if (element instanceof ValueNode) {
			return ((ValueNode) element).getText();
		} else if (element instanceof RefNode) {
			return ((RefNode) element).getId();
		} else if (element instanceof MultiValueNode) {
			StringBuilder sb = new StringBuilder();
			for (Object v : ((MultiValueNode) element).getValueList()) {
				sb.append(sb.length() > 0 ? " " : "").append(v);
			}
			return sb.toString();
		} else if (element instanceof StructureNode) {
			StringBuilder sb = new StringBuilder();
			Iterator<?> it = getChildAxisIterator(element);
			while (it.hasNext()) {
				sb.append(getElementStringValue(it.next()));
			}
			return sb.toString();
		}
		return "";
	}

	@Override
	public String getAttributeStringValue(Object attr) {
		return null;
	}

	@Override
	public String getNamespaceStringValue(Object ns) {
		return null;
	}

	@Override
	public String getTextStringValue(Object text) {
		return null;
	}

	@Override
	public String getNamespacePrefix(Object ns) {
		return null;
	}

	@Override
	public XPath parseXPath(String xpath) {
		return new RWXPath(xpath);
	}
}
