/*
 * Runs the same XPath queries over a binary asset and an XML asset, which are expected to hold
 * matching records, and checks each result form of RWXPath.
 */
package ch.tkl.rwbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class RWXPathTest {

	@ParameterizedTest
	@CsvSource({ "RailVehicles/Wagon.bin, Wagon-Blueprint, Wagon 1, 3", "Scenery/Signal.xml, cSignalBlueprint, Home signal, 2" })
	void queriesAnswerFromTheFile(String file, String blueprint, String name, int items) throws Exception {
		List<Node> nodes = ReadSerzTest.read(ReadSerzTest.ASSETS.resolve(file)).getNodes();
		assertEquals(name, new RWXPath("/cRecordSet/Record/" + blueprint + "/Name").stringValueOf(nodes));
		List<?> counts = new RWXPath("//Item[Name='b']/Count").selectNodes(nodes);
		assertEquals(1, counts.size());
		assertEquals(2, ((ValueNode) counts.get(0)).getValue());
		// Starting from the top structure gives the same node, because the navigator turns a top
		// structure into a one-element document for "//".
		assertSame(counts.get(0), new RWXPath("//Item[Name='b']/Count").selectSingleNode(nodes.get(0)));
		assertEquals(items, new RWXPath("count(//Item)").numberValueOf(nodes).intValue());
		assertEquals((double) items, new RWXPath("count(//Item)").evaluate(nodes));
		assertTrue(new RWXPath("//Item[Count > 1]").booleanValueOf(nodes));
		assertFalse(new RWXPath("//Item[Name='z']").booleanValueOf(nodes));
	}

	@Test
	void expressionThatDoesNotParseIsInvalid() {
		// A parse error is expected as a RuntimeException with just this message.
		RuntimeException e = assertThrows(RuntimeException.class, () -> new RWXPath("//Item[").selectNodes(List.of()));
		assertEquals("Invalid XPath expression", e.getMessage());
	}
}
