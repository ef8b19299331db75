/*
 * Tests DOMParser4 on plan.wssl, which is parsed against the built wssl4.xsd before each test, for
 * goals as a Prolog string, goals as engine terms, and QoS profiles. The static xml helper turns a
 * string into its root element and is shared by the other parser tests.
 */
package parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.parctechnologies.eclipse.CompoundTerm;

import java.io.File;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DOMParser4Test {

	DOMParser4 parser = new DOMParser4();

	static Element xml(String text) throws Exception {
		// The factory's default builder is not namespace-aware, so elements are matched by their
		// plain tag names.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
	}

	@BeforeEach
	void parse() throws Exception {
		URL schema = new File("target/classes/wssl4.xsd").toURI().toURL();
		parser.parse(new File("src/test/resources/plan.wssl").toURI().toURL(), schema);
	}

	@Test
	void goalsAsAPrologGoal() {
		assertEquals("holds(owns(ITEM), Z), delivered(ITEM, home).", parser.writeGoals(parser.getGoals()));
	}

	@Test
	void goalsAsEngineTerms() throws Exception {
		CompoundTerm[] goals = parser.writeGoalsCT(parser.getGoals());
		assertEquals(2, goals.length);
		assertEquals("holds", goals[0].functor());
		assertEquals(2, goals[0].arity());
		// arg counts from 1. Here the first argument of holds is the string owns(ITEM), while the
		// second of delivered is a compound term.
		assertEquals("owns(ITEM)", goals[0].arg(1));
		assertEquals("delivered", goals[1].functor());
		assertEquals(2, goals[1].arity());
		assertEquals("home", ((CompoundTerm) goals[1].arg(2)).functor());
		assertEquals("hasinput", parser.TermToCompoundTerm(xml("<term type=\"HasInput\"><var value=\"x\"/></term>")).functor());
	}

	@Test
	void qosProfiles() {
		NodeList profiles = parser.getQoSProfiles();
		assertEquals(1, profiles.getLength());
		NodeList constraints = parser.getQoSConstraints(profiles.item(0));
		assertEquals(2, constraints.getLength());
		Node fast = constraints.item(0);
		assertEquals("lessThan", parser.getQoSOperator(fast));
		assertEquals("http://example.org/qos#ResponseTime", parser.getQoSAttribute(fast));
		// The value is read as a float, so 2.5 compares exactly.
		assertEquals(2.5f, parser.getQoSValue(fast));
		assertEquals("greaterThan", parser.getQoSOperator(constraints.item(1)));
	}

}
