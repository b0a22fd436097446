/*
 * SAX handler that rebuilds the node tree from XML. startElement picks a node kind from the
 * element name and its d: attributes and pushes it onto a stack. characters passes text to the
 * node on top, and endElement pops that node and attaches it to its parent. The stack shared by
 * these callbacks mirrors the open elements; the root is kept when it closes and is returned by
 * getNodes.
 */
package ch.tkl.rwbase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class XmlReader extends DefaultHandler2 {
    private static Logger logger = LoggerFactory.getLogger(XmlReader.class);

    /**
     * Open elements, innermost last; only a StructureNode can be a parent, because endElement
     * casts it.
     */
    private List<Node> nodeStack = new ArrayList<>();
    /**
     * Set when the root element closes; null until then.
     */
    private Node topNode;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
        String type = attrs.getValue("d:type");
        // Order matters: the "e", nil and blob checks run before the generic d:type test, and
        // d:type takes precedence over d:elementType.
        if ("e".equals(qName)) {
            String elementCount = attrs.getValue("d:numElements");
            if (elementCount == null) {
                // singular "e" => ValueNode; like named values it starts with empty text
                ValueNode v = new ValueNode("e", type, attrs);
                v.setValue("");
                nodeStack.add(v);
            } else {
                nodeStack.add(new MultiValueNode("e",
                        attrs.getValue("d:elementType"),
                        parseInt(elementCount)));
            }
        } else if ("d:nil".equals(qName)) {
            nodeStack.add(new NilNode());
        } else if ("d:blob".equals(qName)) {
            nodeStack.add(new BlobNode(parseInt(attrs.getValue("d:size"))));
        } else if (attrs.getIndex("d:type") >= 0) {
            if ("ref".equals(type)) {
                RefNode r = new RefNode(qName);
                nodeStack.add(r);
            } else {
                ValueNode v = new ValueNode(qName, type, attrs);
                // Starting at "" keeps svalue non-null even for an empty element, so
                // ValueNode.checkSValue returns that text instead of deriving it from a null
                // value.
                v.setValue("");
                nodeStack.add(v);
            }
        } else if (attrs.getIndex("d:elementType") >= 0) {
            String elementCount = attrs.getValue("d:numElements");
            nodeStack.add(new MultiValueNode(qName,
                    attrs.getValue("d:elementType"), parseInt(elementCount)));
        } else {
            // Needs to be a StructureNode
            String sid = attrs.getValue("d:id");
            // Stays 0 when the element has no d:id.
            int id = 0;
            if (sid != null) {
                id = parseInt(sid);
            }
            // nodeStack.size() == 0 means that this is the top level node
            nodeStack.add(new StructureNode(qName, nodeStack.size() == 0, id, 5));
        }
    }

    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {
        // Text in a ValueNode is appended chunk by chunk; text under a node kind not listed here,
        // such as whitespace between a StructureNode's children, is ignored.
        Node n = nodeStack.get(nodeStack.size() - 1);
        if (n instanceof ValueNode) {
            ValueNode v = (ValueNode) n;
            v.setValue(new String(chars, start, length));
        } else if (n instanceof MultiValueNode) {
            MultiValueNode v = (MultiValueNode) n;
            v.setValue(new String(chars, start, length));
        } else if (n instanceof BlobNode) {
            BlobNode b = (BlobNode) n;
            b.appendValue(new String(chars, start, length));
        } else if (n instanceof RefNode) {
            RefNode r = (RefNode) n;
            r.setId(new String(chars, start, length));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // A stack of size 1 here means the closing element is the root.
        if (nodeStack.size() == 1) {
            topNode = nodeStack.get(0);
        }
        Node n = nodeStack.remove(nodeStack.size() - 1);
        int lastIndex = nodeStack.size() - 1;
        if (lastIndex >= 0)  {
            // A parent that is not a StructureNode causes a ClassCastException.
            StructureNode sn = (StructureNode) nodeStack.get(lastIndex);
            sn.addNode(n);
        }
    }

    public List<Node> getNodes() {
        // Always a one-element list, whose element is null if no root has closed yet.
        return Collections.singletonList(topNode);
    }

    /**
     * Retries once after trimming surrounding whitespace, e.g. " 12 " gives 12; if that also
     * fails, the NumberFormatException propagates, and a null string ends in a
     * NullPointerException from trim.
     */
    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            logger.info("Found invalid number \"" + s + "\", trim and retry");
            return Integer.parseInt(s.trim());
        }
    }
}
