/*
 * Tests QuerySnippetFactory's SPARQL snippets and the Utilities helpers against a tiny pet model
 * built once from Turtle: rex is a Dog, Dog is a subclass of Animal, tom is an Animal, owns is a
 * subproperty of has, and ann owns rex. Each SELECT runs through ConceptManager, and
 * ResultSetToHashMap maps each variable name to its list of values. The ex prefix is registered
 * globally in QueryPattern first, because the snippets parse prefixed names such as ex:rex.
 */
package extra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.ConceptManager;

import org.apache.jena.query.Query;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class QueryTest {

    static final String EX = "http://example.org/pets#";

    static ConceptManager pets;

    QuerySnippetFactory factory = QuerySnippetFactory.getInstance();

    @BeforeAll
    static void smallModel() {
        // This must come before any snippet is built, or ex: names cannot be parsed, as
        // prefixesChangeWhatANameParsesTo shows for pet.
        QueryPattern.addPrefix("ex", EX);
        Model model = ModelFactory.createDefaultModel();
        model.read(new StringReader("@prefix ex: <" + EX + "> . @prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> .\n"
                + "ex:rex a ex:Dog . ex:tom a ex:Animal . ex:Dog rdfs:subClassOf ex:Animal .\n"
                + "ex:owns rdfs:subPropertyOf ex:has . ex:ann ex:owns ex:rex ."), null, "TTL");
        pets = new ConceptManager(model);
    }

    HashMap<String, ArrayList<String>> select(Query query) {
        return Utilities.ResultSetToHashMap(pets.queryModel(query.toString()));
    }

    List<String> ex(String... names) {
        List<String> uris = new ArrayList<>();
        for (String name : names) {
            uris.add(EX + name);
        }
        return uris;
    }

    @Test
    void selectSnippets() {
        // Each snippet fixes the given positions and selects the others under the variable names
        // s, p and o.
        assertEquals(ex("owns"), select(factory.getPropertyOf("ex:ann", "ex:rex")).get("p"));
        assertEquals(ex("ann"), select(factory.getSubjectOf("ex:owns", "ex:rex")).get("s"));
        assertEquals(ex("rex"), select(factory.getObjectOf("ex:ann", "ex:owns")).get("o"));
        HashMap<String, ArrayList<String>> pair = select(factory.getPairOfProperty("ex:owns"));
        assertEquals(ex("ann"), pair.get("s"));
        assertEquals(ex("rex"), pair.get("o"));
        assertEquals(ex("owns"), select(factory.getPairOfSubject("ex:ann")).get("p"));
        assertEquals(ex("owns"), select(factory.getPairOfObject("ex:rex")).get("p"));
        assertEquals(ex("rex"), select(factory.getIntancesOf("ex:Dog")).get("s"));
        assertEquals(ex("Dog"), select(factory.getClassOf("ex:rex")).get("o"));
        assertEquals(ex("Dog"), select(factory.getSubClassOf("ex:Animal")).get("s"));
        assertEquals(ex("owns"), select(factory.getSubPropertyOf("ex:has")).get("s"));
    }

    @Test
    void generalQuerySelectsTheMarkedPositions() {
        // A ? marks a position to select. Fixed positions are not selected, so p is absent from
        // the map.
        HashMap<String, ArrayList<String>> pair = select(factory.generalQuery("?", "ex:owns", "?"));
        assertEquals(ex("ann"), pair.get("s"));
        assertEquals(ex("rex"), pair.get("o"));
        assertFalse(pair.containsKey("p"));
        assertEquals(ex("owns"), select(factory.generalQuery("ex:ann", "?", "ex:rex")).get("p"));
    }

    @Test
    void askSnippets() {
        // Holds for rex against tom, whose classes are Dog and Animal, but not the other way
        // round.
        assertTrue(pets.askModel(factory.isSubInstanceOf("ex:rex", "ex:tom").toString()));
        assertFalse(pets.askModel(factory.isSubInstanceOf("ex:tom", "ex:rex").toString()));
        assertTrue(pets.askModel(factory.isSubclassOf("ex:Dog", "ex:Animal").toString()));
        assertTrue(pets.askModel(factory.isSubPropertyOf("ex:owns", "ex:has").toString()));
        assertTrue(pets.askModel(factory.askWhether("ex:ann", "ex:owns", "ex:rex").toString()));
        assertFalse(pets.askModel(factory.askWhether("ex:ann", "ex:owns", "ex:tom").toString()));
    }

    @Test
    void prefixesChangeWhatANameParsesTo() {
        // Prefixes are shared static state, so the test removes pet again. After that, parsing
        // pet:Dog throws, yet removePrefix leaves the unknown pet:Dog as it is.
        QueryPattern.addPrefix("pet", EX);
        assertEquals(ex("rex"), select(factory.getIntancesOf("pet:Dog")).get("s"));
        QueryPattern.removePrefix("pet");
        assertThrows(RuntimeException.class, () -> factory.getIntancesOf("pet:Dog"));
        assertEquals("pet:Dog", Utilities.removePrefix("pet:Dog"));
    }

    @Test
    void resultSetsToMaps() {
        // A null result set gives null, while a query with no matches gives an empty map.
        assertNull(Utilities.ResultSetToHashMap(null));
        assertTrue(select(factory.getIntancesOf("ex:Cat")).isEmpty());
    }

    @Test
    void filesToStrings(@TempDir Path dir) throws IOException {
        // The content comes back only when the extension matches; a wrong extension, a missing
        // file or a folder gives null.
        assertTrue(Utilities.fileToString("meta/init.properties", "properties").contains("rules_folder=meta/rules"));
        assertNull(Utilities.fileToString("meta/init.properties", "rules"));
        assertNull(Utilities.fileToString("meta/none.properties", null));
        assertNull(Utilities.fileToString("meta", null));
        File spaced = Files.writeString(dir.resolve("my notes.txt"), "text").toFile();
        assertNull(Utilities.fileToString(spaced.getPath(), "txt"));
        assertEquals("text", Utilities.fileToString(spaced.getPath(), null));
    }

    @Test
    void namesFromUris() {
        // Takes the part after the last separator and drops a closing angle bracket; a Windows
        // path is split at its backslashes even when / is asked for.
        assertEquals("Dog", Utilities.extractNameFromURI(EX + "Dog", "#"));
        assertEquals("Dog", Utilities.extractNameFromURI("<http://example.org/pets/Dog>", "/"));
        assertEquals("pets.owl", Utilities.extractNameFromURI("C:\\ontologies\\pets.owl", "/"));
    }

    @Test
    void prefixesOnAndOff() {
        assertEquals("subClassOf", Utilities.removePrefix("rdfs:subClassOf"));
        assertEquals("unknown:Dog", Utilities.removePrefix("unknown:Dog"));
        assertEquals("Dog", Utilities.removePrefix("Dog"));
        // A known namespace is replaced by its prefix, and any other URI is returned unchanged
        // until its prefix is registered.
        assertEquals("rdfs:label", Utilities.mapNametoPrefix("http://www.w3.org/2000/01/rdf-schema#label"));
        assertEquals("http://example.org/other#Dog", Utilities.mapNametoPrefix("http://example.org/other#Dog"));
        QueryPattern.addPrefix("dc", "http://purl.org/dc/elements/1.1/");
        assertEquals("dc:title", Utilities.mapNametoPrefix("http://purl.org/dc/elements/1.1/title"));
        QueryPattern.removePrefix("dc");
    }
}
