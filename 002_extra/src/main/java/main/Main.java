/*
 * Registers namespace prefixes, loads a data file together with the configured ontology into a
 * ConceptManager, then runs a query built for the process:hasInput property and prints its result
 * as a map.
 */
package main;

import extra.QueryPattern;
import extra.QuerySnippetFactory;
import extra.Utilities;

import model.ConceptManager;

import org.apache.jena.query.Query;
import org.apache.jena.query.ResultSet;

public class Main 
{
    public static void main(String[] args) 
    {
        QueryPattern.addPrefix("profile", "http://www.daml.org/services/owl-s/1.1/Profile.owl#");
        QueryPattern.addPrefix("process", "http://www.example.org/Process.owl#");
        QueryPattern.addPrefix("xsd", "http://www.w3.org/2001/XMLSchema#");
        QueryPattern.addPrefix("DEFAULT", "http://www.example.org/CongoTest.owl#");
        QueryPattern.addPrefix("expr", "http://www.daml.org/services/owl-s/1.1/generic/Expression.owl#");
        QueryPattern.addPrefix("swrl", "http://www.w3.org/2003/11/swrl#");

        // The single String constructor reads this path as the data model and loads the ontology
        // from the configured "ontology" directory.
        ConceptManager cm = new ConceptManager("meta/model/data/CongoTest.owl");

        Query q = QuerySnippetFactory.getInstance().getPairOfProperty("process:hasInput");
        // The query runs over a merged copy of the ontology, data and inference models, and the
        // result is null if execution fails.
        ResultSet result = cm.queryModel(q.toString());
        System.out.println(Utilities.ResultSetToHashMap(result));
        
    }
}
