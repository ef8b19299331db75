/*
 * Tests the converters between WSSL, FLUX (Prolog), WSDL and OWL-S, and the FLUX consistency
 * check, on files in a temporary folder. Helpers copy test resources or write given text there,
 * and read outputs back by name, because each converter saves its result beside its input with the
 * same base name and a new extension. Small WSSL fragments are glued into whole descriptions to
 * pin down how postconditions become update or ramify calls. They also pin down the two ways input
 * is refused: schema validation makes the converter return "Error", while the parser throws
 * InvalidFormatException.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import parser.InvalidFormatException;

public class ConvertersTest {

	/**
	 * Expected FLUX for shop.wssl. The action takes its inputs and then its outputs, so buy(ITEM,
	 * RECEIPT). poss leaves the output position anonymous, and state_update adds
	 * hasoutput(RECEIPT).
	 */
	static final String SHOP_PL = "poss(buy(ITEM, _), Z_IN) :- holds(hasinput(ITEM), Z_IN), holds(available(ITEM), Z_IN), not(holds(sold(ITEM), Z_IN)).\n"
			+ "state_update(Z_IN, buy(ITEM, RECEIPT), Z_OUT) :- update(Z_IN, [owns(ITEM), hasoutput(RECEIPT)], [], Z_OUT).\n";

	/**
	 * Expected FLUX for ship.wssl. Beyond poss and state_update it has an ab_state_update clause
	 * and a causes clause; fluxToWssl converts this text back the other way.
	 */
	static final String SHIP_PL = "poss(ship(PARCEL, _), Z_IN) :- holds(hasinput(PARCEL), Z_IN), holds(paid(PARCEL), Z_IN).\n"
			+ "state_update(Z_IN, ship(PARCEL, TRACKING), Z_OUT) :- update(Z_IN, [shipped(PARCEL), hasoutput(TRACKING)], [], Z_OUT).\n"
			+ "ab_state_update(Z_IN, ship(PARCEL, TRACKING), Z_OUT) :- update(Z_IN, [], [], Z_OUT), member(Z_IN, lost(_)).\n"
			+ "causes(Z, shipped(PARCEL), N) :- true.\n";

	/**
	 * Fragment IRIs: the fragment Buy becomes the functor buy, and Item and Receipt become the
	 * variables ITEM and RECEIPT.
	 */
	static final String HEAD = "<wssl><service name=\"http://example.org/shop#Buy\"/><input name=\"http://example.org/shop#Item\"/>"
			+ "<output name=\"http://example.org/shop#Receipt\"/>";

	static final String HOLDS = "<holds state=\"?z_in\"><term type=\"http://example.org/shop#Available\"><var name=\"?item\"/></term></holds>";

	static final String OWNS = "<term type=\"http://example.org/shop#Owns\"><var name=\"?item\"/></term>";

	/**
	 * The body z_out = z_in + owns(item), which turns into the add list [owns(ITEM)] of update.
	 */
	static final String ADD = "<equal><var name=\"?z_out\"/><plus><var name=\"?z_in\"/>" + OWNS + "</plus></equal>";

	@TempDir
	Path dir;

	/**
	 * Copying into the temporary folder makes the converter's output land there and not beside the
	 * resource.
	 */
	File copy(String resource) throws IOException {
		Path from = Paths.get("src/test/resources", resource);
		return Files.copy(from, dir.resolve(from.getFileName())).toFile();
	}

	File write(String name, String text) throws IOException {
		return Files.writeString(dir.resolve(name), text).toFile();
	}

	String read(String name) throws IOException {
		return Files.readString(dir.resolve(name));
	}

	@Test
	void wsslToFlux() throws IOException {
		assertEquals("WSSL file converted to FLUX and saved in " + dir.resolve("shop.pl"), Converters.WSSL2FLUX(copy("shop.wssl")));
		assertEquals(SHOP_PL, read("shop.pl"));
	}

	/**
	 * The earlier spec.pl is deleted first, so a conversion that writes nothing cannot pass by
	 * reading a stale file from an earlier call in the same test.
	 */
	String flux(String spec) throws IOException {
		Files.deleteIfExists(dir.resolve("spec.pl"));
		Converters.WSSL2FLUX(write("spec.wssl", spec));
		return read("spec.pl");
	}

	String stateUpdate(String posts) throws IOException {
		// Only the second output line, the state_update clause, is returned, because the poss line
		// is the same for every caller.
		return flux(HEAD + "<precondition name=\"pre\">" + HOLDS + "</precondition>" + posts + "</wssl>").split("\n")[1];
	}

	@Test
	void wsslToFluxActionWithoutInputsOrOutputs() throws IOException {
		String rest = "<precondition name=\"pre\">" + HOLDS + "</precondition><postcondition name=\"post\">" + ADD + "</postcondition></wssl>";
		// With no output the action keeps only ITEM and loses hasoutput. With no input, ITEM
		// leaves the head while owns(ITEM) stays in the add list. The greedy pattern is enough for
		// output, the last element of HEAD; input needs the lazy one or it would also swallow the
		// output element.
		assertEquals("poss(buy(ITEM), Z_IN) :- holds(hasinput(ITEM), Z_IN), holds(available(ITEM), Z_IN).\n"
				+ "state_update(Z_IN, buy(ITEM), Z_OUT) :- update(Z_IN, [owns(ITEM)], [], Z_OUT).\n",
				flux(HEAD.replaceFirst("<output .*/>", "") + rest));
		assertEquals("state_update(Z_IN, buy(RECEIPT), Z_OUT) :- update(Z_IN, [owns(ITEM), hasoutput(RECEIPT)], [], Z_OUT).",
				flux(HEAD.replaceFirst("<input .*?/>", "") + rest).split("\n")[1]);
	}

	@Test
	void wsslToFluxStateUpdates() throws IOException {
		String head = "state_update(Z_IN, buy(ITEM, RECEIPT), Z_OUT) :- ";
		String remove = "<equal><var name=\"?z_out\"/><minus><var name=\"?z_in\"/>" + OWNS + "</minus></equal>";
		// Two postconditions merge into one update: minus puts owns(ITEM) in the delete list, plus
		// puts it in the add list, and hasoutput(RECEIPT) is appended to the adds in every case
		// here.
		assertEquals(head + "update(Z_IN, [owns(ITEM), hasoutput(RECEIPT)], [owns(ITEM)], Z_OUT).",
				stateUpdate("<postcondition name=\"a\">" + remove + "</postcondition><postcondition name=\"b\">" + ADD + "</postcondition>"));
		// z_out = z_in alone leaves both lists empty apart from the output.
		assertEquals(head + "update(Z_IN, [hasoutput(RECEIPT)], [], Z_OUT).",
				stateUpdate("<postcondition name=\"a\"><equal><var name=\"?z_out\"/><var name=\"?z_in\"/></equal></postcondition>"));
		// Inside exists/and, a holds element becomes a condition checked on Z_IN before the update
		// call.
		assertEquals(head + "holds(available(ITEM), Z_IN), update(Z_IN, [owns(ITEM), hasoutput(RECEIPT)], [owns(ITEM)], Z_OUT).",
				stateUpdate("<postcondition name=\"a\"><exists> <var name=\"?n\"/> <and>" + HOLDS + remove + ADD + "</and></exists></postcondition>"));
		String ramify = "<ramify><var name=\"?z_in\"/>" + OWNS + "<empty/><var name=\"?z_out\"/></ramify>";
		// A ramify element turns update into ramify, and its empty element gives the empty delete
		// list.
		assertEquals(head + "holds(available(ITEM), Z_IN), ramify(Z_IN, [owns(ITEM), hasoutput(RECEIPT)], [], Z_OUT).",
				stateUpdate("<postcondition name=\"a\"><exists> <var name=\"?n\"/> <and>" + HOLDS + ramify + "</and></exists></postcondition>"));
	}

	@Test
	void wsslToFluxWithAccidentAndCausalRelation() throws IOException {
		Converters.WSSL2FLUX(copy("ship.wssl"));
		assertEquals(SHIP_PL, read("ship.pl"));
	}

	@Test
	void wsslToWsdl() throws IOException {
		// The port type is named by the service IRI with PT appended, and it carries the input and
		// output names unchanged.
		Converters.WSSL2WSDL(copy("shop.wssl"));
		String wsdl = read("shop.wsdl");
		assertTrue(wsdl.contains("<wsdl:service name=\"http://example.org/shop#Buy\"/>"), wsdl);
		assertTrue(wsdl.contains("<wsdl:portType name=\"http://example.org/shop#BuyPT\">"
				+ "<wsdl:input name=\"http://example.org/shop#Item\"/><wsdl:output name=\"http://example.org/shop#Receipt\"/></wsdl:portType>"), wsdl);
	}

	@Test
	void wsdlToWssl() throws IOException {
		// The returned message names the saved file. The output ends with the service, input and
		// output taken from the WSDL's names.
		assertEquals("WSDL file converted to WSSL/XML and saved in " + dir.resolve("calc.wssl"), Converters.WSDL2WSSL(copy("calc.wsdl")));
		assertTrue(read("calc.wssl").endsWith("<wssl><service name=\"CalcService\"/><input name=\"AddRequest\"/><output name=\"AddResult\"/></wssl>"));
	}

	@Test
	void owlsToWssl() throws IOException {
		// The path is relative to the module folder, so the test must run with that as working
		// directory.
		Path owls = Files.copy(Paths.get("../002_extra/meta/model/data/CongoTest.owl"), dir.resolve("congo.owl"));
		Converters.OWLS2WSSL(owls.toFile());
		String wssl = read("congo.wssl");
		String base = "http://www.example.org/CongoTest.owl#";
		assertTrue(wssl.contains("<service name=\"CongoBuy\"/>"), wssl);
		assertTrue(wssl.contains("<input name=\"" + base + "BookName\"/>"), wssl);
		assertTrue(wssl.contains("<input name=\"" + base + "CreditCardNumber\"/>"), wssl);
		assertTrue(wssl.contains("<output name=\"" + base + "OrderConfirmation\"/>"), wssl);
		assertTrue(wssl.contains("<precondition name=\"" + base + "BookInStock\"/>"), wssl);
		// Dropping every line that mentions hasPrecondition checks that the output then ends right
		// after the last output, with no precondition element.
		String noPrecondition = Files.readString(owls).replaceAll(".*hasPrecondition.*\n", "");
		Converters.OWLS2WSSL(write("congo.owl", noPrecondition));
		assertTrue(read("congo.wssl").endsWith("<output name=\"" + base + "OrderConfirmation\"/></wssl>"));
	}

	@Test
	void fluxToWssl() throws IOException {
		// The extra four-argument causes clause, whose list has a tail, must come back as a plus
		// of the head term and the tail variable ?l.
		Converters.FLUX2WSSL(write("ship.pl", SHIP_PL + "causes(Z, shipped(PARCEL), N, [moved(P)|L]) :- true.\n"));
		String wssl = read("ship.wssl");
		// Going back to WSSL, fluent names are lower-cased and prefixed with wssl#, term types
		// also gain a leading ?, and Prolog variables become ?-names in lower case.
		assertTrue(wssl.contains("<service name=\"ship\"/><input name=\"wssl#parcel\"/><output name=\"wssl#tracking\"/><causal name=\"ramif\">"), wssl);
		assertTrue(wssl.contains("<precondition name=\"prec\"><holds state=\"?z_in\"><term type=\"?wssl#paid\">"), wssl);
		assertTrue(wssl.contains("<postcondition name=\"post\"><or><exists><var name=\"?q\"/><predicate name=\"Acc\"><term type=\"?wssl#lost\"><var name=\"?q\"/>"), wssl);
		assertTrue(wssl.contains("<plus><term type=\"?wssl#moved\"><var name=\"?p\"/></term><var name=\"?l\"/></plus>"), wssl);
		assertTrue(wssl.contains("</exists><equal><var name=\"?z_out\"/><plus><var name=\"?z_in\"/><term type=\"?wssl#shipped\">"), wssl);
	}

	@Test
	void consistencyCheck() throws IOException {
		File spec = write("shop.pl", SHOP_PL);
		// Without flux.pl beside the specification the check returns this fixed message and does
		// not run.
		assertEquals("You need to place the FLUX kernel (file named flux.pl) in the same folder as the service specification.",
				Tools.ConsistencyCheck(spec));
		copy("flux.pl");
		assertEquals("", Tools.ConsistencyCheck(spec));
		// A clause with an unclosed parenthesis must give a nonempty message that is not the
		// missing-kernel one.
		String message = Tools.ConsistencyCheck(write("bad.pl", "p(X) :- q(X, [], Z_OUT, member(X).\n"));
		assertFalse(message.isEmpty());
		assertFalse(message.contains("FLUX kernel"), message);
	}

	@Test
	void refusedBySchema() throws IOException {
		// Schema refusal returns "Error" and does not throw, and no .pl file is written.
		assertEquals("Error", Converters.WSSL2FLUX(write("bad.wssl", HEAD + "<goods/></wssl>")));
		assertFalse(Files.exists(dir.resolve("bad.pl")));
	}

	String refusal(String spec) throws IOException {
		File in = write("spec.wssl", spec);
		// The expected strings show that this exception's toString is the bare message, with no
		// class name.
		return assertThrows(InvalidFormatException.class, () -> Converters.WSSL2FLUX(in)).toString();
	}

	@Test
	void refusedByParser() throws IOException {
		// Refusals in order: a precondition without holds, an exists in a precondition, a name
		// without a # fragment, and a ramify postcondition beside a plain one.
		assertEquals("Precondition isn't a valid action precondition axiom. No holds predicate found.",
				refusal(HEAD + "<precondition name=\"pre\"><predicate name=\"http://example.org/shop#Open\"><var name=\"?s\"/></predicate></precondition></wssl>"));
		assertEquals("Invalid format for a precondition or postcondition.",
				refusal(HEAD + "<precondition name=\"pre\"><exists><var name=\"?x\"/>" + HOLDS + "</exists></precondition></wssl>"));
		assertEquals("Attempted translation of an IRI without a fragment.",
				refusal("<wssl><service name=\"CalcService\"/><input name=\"AddRequest\"/></wssl>"));
		String ramify = "<postcondition name=\"a\"><exists> <var name=\"?n\"/> <ramify><var name=\"?z_in\"/><term type=\"http://example.org/shop#Owns\"><var name=\"?item\"/></term>"
				+ "<empty/><var name=\"?z_out\"/></ramify></exists></postcondition>";
		String equal = "<postcondition name=\"b\"><equal><var name=\"?z_out\"/><var name=\"?z_in\"/></equal></postcondition>";
		assertEquals("Regular postconditions and ramify clauses cannot co-exist in a service specification.",
				refusal(HEAD + "<precondition name=\"pre\">" + HOLDS + "</precondition>" + ramify + equal + "</wssl>"));
	}

}
