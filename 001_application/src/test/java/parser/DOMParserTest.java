/*
 * Tests DOMParser on the older notation. Variables are term elements of type variable, the old
 * state is an empty State term, the new state is a term wrapping ?z, and postconditions state that
 * poss is equivalent to an exists. The new state comes out as Z_PR and the old one as Z.
 */
package parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static parser.DOMParser4Test.xml;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

public class DOMParserTest {

	static final String ITEM = "<term type=\"variable\"><var name=\"?item\"/></term>";

	static final String OWNS = "<term type=\"http://example.org/shop#Owns\">" + ITEM + "</term>";

	static final String SOLD = "<term type=\"http://example.org/shop#Sold\">" + ITEM + "</term>";

	static final String STATE = "<term><term type=\"variable\"><var name=\"?z\"/></term></term>";

	static final String REMOVE = "<equal>" + STATE + "<minus><term type=\"State\"/>" + SOLD + "</minus></equal>";

	DOMParser parser = new DOMParser();

	@TempDir
	Path dir;

	/**
	 * Wraps a right-hand side as poss(buy(item), z) equivalent to exists n with that body, the
	 * shape writePost expects.
	 */
	String post(String rhs) {
		return "<postcondition><equivalent><predicate name=\"poss\"><term type=\"http://example.org/shop#Buy\">" + ITEM + "</term>"
				+ "<term type=\"variable\"><var name=\"?z\"/></term></predicate><exists><var name=\"?n\"/>" + rhs + "</exists></equivalent></postcondition>";
	}

	@Test
	void writePostGathersEveryPostcondition() throws Exception {
		Element spec = xml("<wssl><output><holds state=\"?z\"><term type=\"HasOutput\"><term type=\"variable\"><var name=\"?r\"/></term></term></holds></output>"
				+ post(REMOVE) + post("<equal>" + STATE + "<plus><term type=\"State\"/>" + OWNS + "</plus></equal>") + "</wssl>");
		Path pl = dir.resolve("buy.pl");
		// The output holds terms give hasoutput(R), appended after the added terms, and the two
		// postconditions merge into one update.
		parser.writePost(spec.getElementsByTagName("output"), spec.getElementsByTagName("postcondition"), pl);
		assertEquals("state_update(Z, buy(ITEM), Z_PR) :- update(Z, [owns(ITEM), hasoutput(R)], [sold(ITEM)], Z_PR).\n", Files.readString(pl));
	}

	@Test
	void stateUpdates() throws Exception {
		String ramify = "<ramify><term type=\"variable\"><var name=\"?z\"/></term>" + OWNS + "<empty/><term type=\"variable\"><var name=\"?z2\"/></term></ramify>";
		// A ramify names its own out state, Z2, where an equal gives Z_PR.
		assertArrayEquals(new String[] {"Z", "owns(ITEM)", "sold(ITEM)", "Z2", null, "true", "false"},
				parser.StateRHSToProlog(xml("<and>" + ramify + REMOVE + "</and>")));
		// A minus nested in a plus fills both the add and the delete list from one expression.
		assertArrayEquals(new String[] {"Z", "owns(ITEM)", "sold(ITEM)", "Z_PR", "false"},
				parser.StateUpdateToProlog(xml("<equal>" + STATE + "<plus><minus><term type=\"State\"/>" + SOLD + "</minus>" + OWNS + "</plus></equal>")));
		// The State term may follow the added term inside plus and still gives the same slots.
		assertArrayEquals(new String[] {"Z", "owns(ITEM)", "", "Z_PR", "false"},
				parser.StateUpdateToProlog(xml("<equal>" + STATE + "<plus>" + OWNS + "<term type=\"State\"/></plus></equal>")));
	}

}
