package ch.tkl.rwbase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Reads a serz file, binary or XML, into a tree of nodes.
 * <p>
 * A binary file starts with "SERZ" and four more header bytes, followed by records. The byte 0xFF
 * defines a new line in the next of 255 slots, any other byte repeats the line in that slot. All
 * numbers are little-endian.
 */
public class ReadSerz {

	private static final byte[] MAGIC = "SERZ".getBytes(StandardCharsets.US_ASCII);

	/** Names of all lines defined by any reader */
	public static Set<String> allTags = Collections.synchronizedSet(new HashSet<>());

	private Path path;
	private ByteBuffer bb;
	private List<String> strings = new ArrayList<>();
	private Tag[] tags = new Tag[255];
	private int lineCount = 0;

	private List<Node> nodes = new ArrayList<>();
	private List<StructureNode> open = new ArrayList<>();
	private StructureNode top = null;

	public void buildNodes(File file) throws IOException {
		buildNodes(file.toPath());
	}

	/**
	 * Files that do not start with "SERZ" are parsed as serz XML. A parse error of the XML is
	 * thrown as IOException.
	 */
	public void buildNodes(Path path) throws IOException {
		this.path = path;
		byte[] data = Files.readAllBytes(path);
		if (data.length >= 4 && ByteBuffer.wrap(data, 0, 4).equals(ByteBuffer.wrap(MAGIC))) {
			bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			bb.position(8);
			while (bb.hasRemaining()) {
				readRecord();
			}
		} else {
			XmlReader reader = new XmlReader();
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(data), reader);
			} catch (ParserConfigurationException | SAXException e) {
				throw new IOException("Invalid XML in " + path, e);
			}
			nodes.addAll(reader.getNodes());
		}
	}

	private void readRecord() {
		int offset = bb.position();
		int b = bb.get() & 0xFF;
		Tag tag;
		if (b == 0xFF) {
			int kind = bb.get() & 0xFF;
			switch (kind) {
			case 0x50:
				tag = new StructureTag(readName());
				break;
			case 0x56:
				tag = new ValueTag(readName());
				break;
			case 0x41:
				tag = new MultiValueTag(readName());
				break;
			case 0x70:
				tag = new EndTag(readName());
				break;
			case 0x52:
				tag = new RefTag(readName());
				break;
			case 0x4E:
				tag = new NilTag();
				break;
			case 0x42:
				tag = new BlobTag();
				break;
			default:
				throw new RuntimeException("Unknown record kind " + Utils.hex((byte) kind) + " at offset " + offset);
			}
			tags[lineCount % 255] = tag;
			lineCount++;
		} else {
			tag = tags[b];
			if (tag == null) {
				throw new RuntimeException("Undefined line " + b + " at offset " + offset);
			}
		}
		addNode(tag.buildNode(this), offset);
	}

	private String readName() {
		String name = readString();
		allTags.add(name);
		return name;
	}

	/**
	 * An end closes the open structure of the same name. Other nodes go into the open structure,
	 * or into the top-level list when none is open.
	 */
	private void addNode(Node n, int offset) {
		if (n instanceof EndNode) {
			int last = open.size() - 1;
			if (last < 0 || !open.get(last).getName().equals(n.getName())) {
				throw new InvalidNestingException("End of " + n.getName() + " at offset " + offset + " does not match "
						+ (last < 0 ? "any structure" : open.get(last).getName()));
			}
			open.remove(last);
			return;
		}
		if (open.isEmpty()) {
			nodes.add(n);
		} else {
			open.get(open.size() - 1).addNode(n);
		}
		if (n instanceof StructureNode) {
			if (top == null) {
				top = (StructureNode) n;
			}
			open.add((StructureNode) n);
		}
	}

	/**
	 * True until the first structure of the file has been read.
	 */
	boolean isTop() {
		return top == null;
	}

	public List<Node> getNodes() {
		return nodes;
	}

	/**
	 * Prints the nodes read so far as XML. The reader's position is kept.
	 */
	public void printNodes() {
		int pos = bb == null ? 0 : bb.position();
		System.out.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		for (Node n : nodes) {
			System.out.println(n);
		}
		if (bb != null) {
			bb.position(pos);
		}
	}

	public void printInfo() {
		System.out.println("File: " + path);
		if (bb != null) {
			System.out.println("Size: " + bb.limit() + ", position: " + bb.position());
		}
		System.out.println("Strings: " + strings.size() + ", lines: " + lineCount);
		for (int i = 0; i < Math.min(lineCount, tags.length); i++) {
			System.out.println(i + ": " + tags[i]);
		}
	}

	/**
	 * A u16 index into the string table. 0xFFFF is followed by a new string (s32 byte length and
	 * UTF-8 bytes), which is appended to the table.
	 */
	public String readString() {
		int index = bb.getShort() & 0xFFFF;
		if (index != 0xFFFF) {
			return strings.get(index);
		}
		byte[] buf = new byte[bb.getInt()];
		bb.get(buf);
		String s = new String(buf, StandardCharsets.UTF_8);
		strings.add(s);
		return s;
	}

	public byte get() {
		return bb.get();
	}

	public void get(byte[] buf) {
		bb.get(buf);
	}

	public short getShort() {
		return bb.getShort();
	}

	public int getInt() {
		return bb.getInt();
	}

	public long getLong() {
		return bb.getLong();
	}

	public float getFloat() {
		return bb.getFloat();
	}

	public double getDouble() {
		return bb.getDouble();
	}

	public int position() {
		return bb.position();
	}

	public void position(int position) {
		bb.position(position);
	}

	/**
	 * The shortest text that parses back to the same value, without a trailing ".0", e.g. "1",
	 * "0.1", "-2.5".
	 */
	public static String format(float f) {
		return trimZero(Float.toString(f));
	}

	public static String format(double d) {
		return trimZero(Double.toString(d));
	}

	private static String trimZero(String s) {
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}
}
