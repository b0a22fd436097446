/*
 * Checks the serz reader against the stub installation. The binary wagon must give the typed
 * values that were written, its XML print must read back to the same print and values, and bad
 * input must fail with an offset or nesting error. The helpers read a file, capture standard
 * output and walk children by name, and the XPath tests use them too.
 */
package ch.tkl.rwbase;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ch.tkl.rwbase.test.CheckAssets;

class ReadSerzTest {

	static final Path ASSETS = Paths.get("stubs/railworks/Assets/TestProvider/TestProduct");
	static final Path WAGON = ASSETS.resolve("RailVehicles/Wagon.bin");

	interface Action {
		void run() throws Exception;
	}

	/**
	 * Output goes to a UTF-8 buffer while the action runs. The finally block restores the previous
	 * stream even when the action throws, so a failing test does not leave System.out redirected.
	 */
	static String capture(Action action) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString(StandardCharsets.UTF_8);
	}

	static ReadSerz read(Path path) throws Exception {
		ReadSerz rs = new ReadSerz();
		rs.buildNodes(path);
		return rs;
	}

	static Node child(Node parent, String name) {
		// Picks the first child with that name. get() throws NoSuchElementException when there is
		// none, so an absent child fails the test rather than giving null.
		return ((StructureNode) parent).getNodes().stream().filter(n -> n.getName().equals(name)).findFirst().get();
	}

	static StructureNode wagon(ReadSerz rs) {
		return (StructureNode) child(child(rs.getNodes().get(0), "Record"), "Wagon-Blueprint");
	}

	static byte[] blob(StructureNode wagon) {
		return ((BlobNode) child(child(wagon, "Data"), "data")).getBytes();
	}

	static final String[] ARRAYS = { "Offset", "Colours", "Flags", "Ids", "Points" };

	@Test
	void binaryFileGivesTheValuesWritten() throws Exception {
		StructureNode wagon = wagon(read(WAGON));
		assertEquals("Wagon 1", ((ValueNode) child(wagon, "Name")).getValue());
		// assertEquals on objects also compares the boxed types, so these lines pin each value's
		// type: Float for Mass, Double for Length, Long for Serial.
		assertEquals(21.5f, ((ValueNode) child(wagon, "Mass")).getValue());
		assertEquals(14.25, ((ValueNode) child(wagon, "Length")).getValue());
		assertEquals(true, ((ValueNode) child(wagon, "Braked")).getValue());
		assertEquals(-1L, ((ValueNode) child(wagon, "Serial")).getValue());
		assertEquals(List.of(0.5f, -1f, 2.25f), ((MultiValueNode) child(wagon, "Offset")).getValueList());
		assertEquals(List.of("red", "R&D"), ((MultiValueNode) child(wagon, "Colours")).getValueList());
		assertEquals(List.of(true, false, true), ((MultiValueNode) child(wagon, "Flags")).getValueList());
		assertEquals(List.of(7L, -2L), ((MultiValueNode) child(wagon, "Ids")).getValueList());
		assertEquals("1001", ((RefNode) child(wagon, "Coupling")).getId());
		assertInstanceOf(NilNode.class, child(child(wagon, "Brake"), "nil"));
		StructureNode items = (StructureNode) child(wagon, "Items");
		assertEquals(3, items.getNodes().size());
		assertEquals("c", ((ValueNode) child(items.getNodes().get(2), "Name")).getValue());
		// The blob is expected to hold the 40 bytes 0, 1, ..., 39.
		byte[] bytes = new byte[40];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		assertArrayEquals(bytes, blob(wagon));
	}

	@Test
	void printedXmlReadsBackToTheSamePrint(@TempDir Path dir) throws Exception {
		ReadSerz binary = read(WAGON);
		// a locale with a decimal comma must not change the print
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		String xml;
		try {
			xml = capture(binary::printNodes);
		} finally {
			// Restored in finally so the tests that follow keep the original locale.
			Locale.setDefault(locale);
		}
		assertTrue(xml.contains(">21.5</Mass>"), xml);
		Path file = dir.resolve("Wagon.xml");
		Files.writeString(file, xml);
		ReadSerz fromXml = read(file);
		// The XML read back must print exactly as the binary did, line breaks aside. The array
		// values and blob bytes must also match, since equal text alone would not show equal
		// types.
		assertEquals(xml.replace("\r\n", "\n"), capture(fromXml::printNodes));
		for (String name : ARRAYS) {
			assertEquals(((MultiValueNode) child(wagon(binary), name)).getValueList(),
					((MultiValueNode) child(wagon(fromXml), name)).getValueList(), name);
		}
		assertArrayEquals(blob(wagon(binary)), blob(wagon(fromXml)));
	}

	@Test
	void entriesWithoutTextPrintEmpty(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("Empty.xml");
		// An sInt32 without text and an array with zero elements must each print as an empty
		// element.
		String ids = "<e d:type=\"sInt32\"></e>\n<e d:numElements=\"0\" d:elementType=\"cDeltaString\"></e>";
		Files.writeString(file, "<Ids>" + ids + "</Ids>");
		String xml = capture(read(file)::printNodes);
		assertTrue(xml.contains(ids), xml);
	}

	@Test
	void endThatDoesNotMatchItsStartIsInvalidNesting() {
		assertThrows(InvalidNestingException.class, () -> read(ASSETS.resolve("Broken.bin")));
	}

	@Test
	void unknownRecordKindNamesItsOffset(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("Unknown.bin");
		// Eight header bytes come first, then 0xFF starts a line definition and 0x11 is no known
		// kind. readRecord takes the offset before reading, so the message says offset 8.
		Files.write(file, new byte[] { 'S', 'E', 'R', 'Z', 0, 0, 1, 0, (byte) 0xFF, 0x11 });
		RuntimeException e = assertThrows(RuntimeException.class, () -> read(file));
		assertTrue(e.getMessage().contains("offset 8"), e.getMessage());
	}

	@Test
	void checkAssetsReportsInvalidNestingAndGoesOn() throws Exception {
		String out = capture(() -> CheckAssets.readRWDirs("stubs/railworks"));
		assertTrue(out.contains("Invalid Nesting - File: " + ASSETS.resolve("Broken.bin")), out);
		assertTrue(out.contains("Total 3"), out);
		// readName stores raw names in allTags, so the "::" that StructureNode turns into "-" is
		// still there. The test expects tags.txt in the working directory to list that name.
		assertTrue(Files.readAllLines(Paths.get("tags.txt")).contains("<Wagon::Blueprint>"));
	}
}
