/*
 * Tests DOMParser2 on the ?z_in/?z_out notation. A whole description is parsed against
 * target/classes/wssl4.xsd, so the build must have put the schema there, and single elements built
 * by DOMParser4Test.xml go straight to the translation methods.
 */
package parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static parser.DOMParser4Test.xml;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DOMParser2Test {

	static final String OWNS = "<term type=\"http://example.org/shop#Owns\"><var name=\"?item\"/></term>";

	static final String SOLD = "<term type=\"http://example.org/shop#Sold\"><var name=\"?item\"/></term>";

	static final String RAMIFY = "<ramify><var name=\"?z_in\"/>" + OWNS + "<empty/><var name=\"?z_out\"/></ramify>";

	static final String REMOVE = "<equal><var name=\"?z_out\"/><minus><var name=\"?z_in\"/>" + SOLD + "</minus></equal>";

	/**
	 * JUnit makes a new test instance for each test, so no parsed state carries over between
	 * tests.
	 */
	DOMParser2 parser = new DOMParser2();

	@TempDir
	Path dir;

	@Test
	void writePostFillsOutputsAndGathersEveryPostcondition() throws Exception {
		// Card_Number must become CARD_NUMBER in the head, and the two exists-wrapped
		// postconditions must merge into one update that deletes sold(ITEM) and adds owns(ITEM)
		// and hasoutput(RECEIPT).
		Path wssl = Files.writeString(dir.resolve("buy.wssl"), "<wssl><service name=\"http://example.org/shop#Buy\"/>"
				+ "<input name=\"http://example.org/shop#Card_Number\"/><output name=\"http://example.org/shop#Receipt\"/>"
				+ "<precondition name=\"pre\"><holds state=\"?z_in\">" + SOLD + "</holds></precondition>"
				+ "<postcondition name=\"a\"><exists><var name=\"?n\"/>" + REMOVE + "</exists></postcondition>"
				+ "<postcondition name=\"b\"><exists><var name=\"?n\"/><equal><var name=\"?z_out\"/><plus><var name=\"?z_in\"/>" + OWNS
				+ "</plus></equal></exists></postcondition></wssl>");
		parser.parse(wssl.toUri().toURL(), new File("target/classes/wssl4.xsd").toURI().toURL());
		Path pl = dir.resolve("buy.pl");
		// The output count given here is 1, matching the single output element.
		parser.writePre(parser.getInp(), parser.getPre(), 1, pl);
		parser.writePost(parser.getOutp(), parser.getPost(), pl);
		assertEquals("state_update(Z_IN, buy(CARD_NUMBER, RECEIPT), Z_OUT) :- update(Z_IN, [owns(ITEM), hasoutput(RECEIPT)], [sold(ITEM)], Z_OUT).",
				Files.readAllLines(pl).get(1));
	}

	@Test
	void stateUpdates() throws Exception {
		// The result arrays are positional: in state, add list, delete list, out state, then
		// further slots. A ramify and a remove joined by and fill one array.
		assertArrayEquals(new String[] {"Z_IN", "owns(ITEM)", "sold(ITEM)", "Z_OUT", null, "true", "false"},
				parser.StateRHSToProlog(xml("<and>" + RAMIFY + REMOVE + "</and>")));
		// An unchanged state gives empty strings, not brackets, for both lists, and a shorter
		// five-slot array.
		assertArrayEquals(new String[] {"Z_IN", "", "", "Z_OUT", "false"},
				parser.StateUpdateToProlog(xml("<equal><var name=\"?z_out\"/><var name=\"?z_in\"/></equal>")));
	}

	@Test
	void terms() throws Exception {
		// The term type is lower-cased, so HasInput becomes the functor hasinput.
		assertEquals("hasinput", parser.TermToCompoundTerm(xml("<term type=\"HasInput\"><var value=\"x\"/></term>")).functor());
		// A holds nested in exists is refused by LogExpToProlog.
		assertThrows(InvalidFormatException.class,
				() -> parser.LogExpToProlog(xml("<exists><var name=\"?x\"/><holds state=\"?z\">" + SOLD + "</holds></exists>")));
	}

}
