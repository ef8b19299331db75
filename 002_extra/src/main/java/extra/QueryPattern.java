package extra;

import org.apache.jena.graph.Triple;
import org.apache.jena.query.Query;
import org.apache.jena.riot.system.PrefixMapStd;
import org.apache.jena.shared.impl.PrefixMappingImpl;
import org.apache.jena.sparql.syntax.ElementGroup;
import org.apache.jena.sparql.syntax.ElementTriplesBlock;

//Class represeting the basic structure of a (SPARQL) query.
public class QueryPattern extends Query {

    /**
     * Shared by every QueryPattern, so addPrefix and removePrefix change prefixes for all queries.
     */
    private static PrefixMappingImpl map = reset_prefixes();
    /**
     * Filled by reset_prefixes while map is set up. This field must keep no initializer of its
     * own, or that would wipe the value after map is set. It must hold the same prefixes as map,
     * because the snippet factory parses names through it.
     */
    public static PrefixMapStd pmap;

    /**
     * Header text for written queries; it also declares xsd, which map and pmap do not hold.
     */
    public static String Prefixes = "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" + "PREFIX owl: <http://www.w3.org/2002/07/owl#>\n"
            + "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>\n" + "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>"
            + "\n";
    private ElementTriplesBlock block;
    private ElementGroup body;

    //Default constructor.
    //The basic atributes for every query. 
    //Encapsulates an empty template.
    public QueryPattern() {
    	
        super.setPrefixMapping(QueryPattern.map);
        block = new ElementTriplesBlock();
        body = new ElementGroup();
        body.addElement(block);
        // The group holds the block itself, so triples added later show up in this pattern.
        super.setQueryPattern(body);
        super.setQuerySelectType();
    }

    //Overloaded constructor for creating a template containing various where conditions and select variables.
    public QueryPattern(String[] vars, Triple[] triples) {
    	
        super.setPrefixMapping(map);
        block = new ElementTriplesBlock();
        // The block must exist before the triples are added; the group is built around it
        // afterwards.
        setWhereClause(triples);
        body = new ElementGroup();
        body.addElement(block);
        super.setQueryPattern(body);
        setSelectVars(vars);
        super.setQuerySelectType();
    }

    //Setter method for select variables. 
    public void setSelectVars(String... vars) {
    	
        for (String var : vars) {
            // Each call adds to the variables already selected and replaces none.
            super.addResultVar(var);
        }
    }

    //Setter method for where clause.
    public void setWhereClause(Triple... conditions) {
    	
        for (Triple con : conditions) {
            block.addTriple(con);
        }
    }

    //Reseting the where clause of the query.
    public void resetWhereClause() {
    	
        // The select variables and query type are kept; only the triple patterns are dropped.
        block = new ElementTriplesBlock();
        body = new ElementGroup();
        body.addElement(block);
        super.setQueryPattern(body);
    }

    //Re-initializing the prefixe map. Only the basic prefixes defined here.
    private static PrefixMappingImpl reset_prefixes() {
    	
        map = new PrefixMappingImpl();
        map.setNsPrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        map.setNsPrefix("rdfs", "http://www.w3.org/2000/01/rdf-schema#");
        map.setNsPrefix("owl", "http://www.w3.org/2002/07/owl#");
        pmap = new PrefixMapStd();
        pmap.putAll(map);
        
        return map;
    }

    //Adapter method to add new prefix to the map used by JENA.
    public static void addPrefix(String name, String uri) {
    	
        // Both maps are updated together so they stay in step.
        map.setNsPrefix(name, uri);
        pmap.add(name, uri);
    }

    //Adapter method to remove a prefix from the map used by JENA.
    public static void removePrefix(String name) {
    	
        map.removeNsPrefix(name);
        pmap.delete(name);
    }

}
