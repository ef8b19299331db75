/*
 * Tests ConceptManager over the Process ontology and the CongoTest data: SELECT, ASK and SPARQL
 * Update over the joined model, rule inference picked by a rules-file name or by a Jena reasoner,
 * logging of failed queries, and the shared LocalModel. PREFIXES adds the two example namespaces
 * to QueryPattern.Prefixes so every query can use process: and congo:.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import extra.QueryPattern;
import extra.Utilities;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.jena.query.ResultSet;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.reasoner.ReasonerRegistry;
import org.apache.jena.vocabulary.RDF;
import org.junit.jupiter.api.Test;

import triplestore.LocalModel;

public class ModelTest {

    static final String PREFIXES = QueryPattern.Prefixes + "PREFIX process: <http://www.example.org/Process.owl#>\n"
            + "PREFIX congo: <http://www.example.org/CongoTest.owl#>\n";

    static final String INPUT_IS_TYPED = PREFIXES + "ASK { congo:BookName rdf:type process:Input }";

    ConceptManager files() {
        // The ontology file comes first and the data file second, so queries see both.
        return new ConceptManager("meta/model/ontology/Process.rdf", "meta/model/data/CongoTest.owl");
    }

    @Test
    void modelFromTheSettingsFolders() {
        // With no arguments the files come from the settings folders, and the inference model
        // stays empty until inferModel runs.
        ConceptManager cm = new ConceptManager();
        assertTrue(cm.askModel(PREFIXES + "ASK { process:hasInput rdfs:range process:Input }"));
        assertTrue(cm.getModel(ModelType.Inference).isEmpty());
    }

    @Test
    void selectAskAndUpdateOverTheWholeModel() {
        ConceptManager cm = files();
        // Joining a data triple with an ontology range triple proves both files are queried
        // together; the two matches are BookName and CreditCardNumber.
        ResultSet inputs = cm.queryModel(PREFIXES + "SELECT ?i WHERE { ?p process:hasInput ?i . process:hasInput rdfs:range ?r }");
        assertEquals(2, Utilities.ResultSetToHashMap(inputs).get("i").size());
        assertTrue(cm.askModel(PREFIXES + "ASK { congo:CongoBuyProcess process:hasOutput congo:OrderConfirmation }"));
        assertFalse(cm.askModel(PREFIXES + "ASK { congo:CongoBuyProcess process:hasOutput congo:BookName }"));
        // A malformed update returns false instead of throwing.
        assertFalse(cm.updateModel("INSERT nothing"));
    }

    @Test
    void updatesLandInTheDataModel() {
        ConceptManager cm = files();
        // Inserts and deletes take effect in the data model and are seen by the next ask. INSERT
        // WHERE can also use the subclass facts of the ontology.
        assertTrue(cm.updateModel(INPUT_IS_TYPED.replace("ASK", "INSERT DATA")));
        assertTrue(cm.askModel(INPUT_IS_TYPED));
        String output = "{ congo:CongoBuyProcess process:hasOutput congo:OrderConfirmation }";
        assertTrue(cm.updateModel(PREFIXES + "DELETE DATA " + output));
        assertFalse(cm.askModel(PREFIXES + "ASK " + output));
        assertTrue(cm.updateModel(PREFIXES + "INSERT { ?x rdf:type process:Parameter } WHERE { ?x rdf:type ?c . ?c rdfs:subClassOf process:Parameter }"));
        assertTrue(cm.askModel(PREFIXES + "ASK { congo:BookName rdf:type process:Parameter }"));
    }

    @Test
    void failedQueryIsLogged() throws IOException {
        // A malformed SELECT returns null and writes the query text to meta/logs/error.log.
        assertNull(files().queryModel("SELECT nothing"));
        assertTrue(Files.readString(Paths.get("meta/logs/error.log")).contains("Query: SELECT nothing failed to be executed"));
    }

    @Test
    void inferenceByTheRulesFileName() {
        ConceptManager cm = new ConceptManager("meta/model/data/CongoTest.owl");
        // With data only, BookName is not yet typed as Input. inferModel("process") applies the
        // rules chosen by that name and returns the deductions, which later asks then see; an
        // unknown name gives null.
        assertFalse(cm.askModel(INPUT_IS_TYPED));
        Model deductions = cm.inferModel("process");
        assertTrue(deductions.contains(deductions.createResource("http://www.example.org/CongoTest.owl#OrderConfirmation"), RDF.type,
                deductions.createResource("http://www.example.org/Process.owl#Output")));
        assertTrue(cm.askModel(INPUT_IS_TYPED));
        assertNull(cm.inferModel("unknown"));
        // as when the ontology folder of the settings is missing
        assertNull(new ConceptManager(null, cm.getModel(ModelType.Data)).inferModel("process"));
    }

    @Test
    void inferenceByAGivenReasoner() {
        ConceptManager cm = files();
        // RDFS inference types BookName as Input through the range of hasInput.
        Model inferred = cm.inferModel(ReasonerRegistry.getRDFSReasoner());
        Resource book = inferred.createResource("http://www.example.org/CongoTest.owl#BookName");
        assertTrue(inferred.contains(null, inferred.createProperty("http://www.example.org/Process.owl#hasInput"), book));
        assertTrue(inferred.contains(book, RDF.type, inferred.createResource("http://www.example.org/Process.owl#Input")));
    }

    @Test
    void localModelIsSharedAndBuiltFromTheSettings() {
        // getInstance returns one shared instance, whose model is built from the settings and
        // includes the ontology.
        assertSame(LocalModel.getInstance().model, LocalModel.getInstance().model);
        assertTrue(LocalModel.getInstance().model.askModel(PREFIXES + "ASK { process:Input rdfs:subClassOf process:Parameter }"));
    }
}
