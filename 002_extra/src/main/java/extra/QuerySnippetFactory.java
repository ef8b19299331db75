/*
 * Builds Jena SPARQL query objects for common triple lookups. Each method parses its node strings
 * with NodeFactoryExtra against the shared QueryPattern.pmap, so prefixed names such as "rdf:type"
 * expand to full IRIs, and wraps the resulting triple patterns in a fresh QueryPattern. SELECT
 * methods project the variables s, p or o in the unknown positions, while the is... methods and
 * askWhether switch the query to ASK. Prefixes added later through QueryPattern.addPrefix are seen
 * by every later call, since pmap is shared static state.
 */
package extra;

import org.apache.jena.graph.Triple;
import org.apache.jena.query.Query;
import org.apache.jena.sparql.core.Var;
import org.apache.jena.sparql.util.NodeFactoryExtra;

//Builds ready-made SPARQL queries from prefixed names.
public class QuerySnippetFactory {

	//Default constructor.
    protected QuerySnippetFactory() {
    }
    
    //Single instance method as QuerySnippetFactory implementation sigleton.
    public static QuerySnippetFactory getInstance() {
    	
        // The nested holder class is initialised by the JVM only on first access here, so the
        // single instance is created lazily and class initialisation ensures it is built once even
        // under concurrent calls.
        return QuerySnipetFactoryHolder.INSTANCE;
    }

    //Holder class for the sigleton instance.
    protected static class QuerySnipetFactoryHolder {

        protected static final QuerySnippetFactory INSTANCE = new QuerySnippetFactory();
    }
    
    /**
     * SELECT ?p over one pattern with fixed subject and object, e.g. ("ex:a", "ex:b") gives ex:a
     * ?p ex:b after prefix expansion.
     */
    public Query getPropertyOf(String sub, String obs) {
        return new QueryPattern(new String[]{"p"}, new Triple[]{
                new Triple(NodeFactoryExtra.parseNode(sub, QueryPattern.pmap),
                Var.alloc("p"), NodeFactoryExtra.parseNode(obs, QueryPattern.pmap))});
    }
    
    public Query getSubjectOf(String prop, String obs) {
        return new QueryPattern(new String[]{"s"}, new Triple[]{
                new Triple(Var.alloc("s"),
                NodeFactoryExtra.parseNode(prop, QueryPattern.pmap), NodeFactoryExtra.parseNode(obs, QueryPattern.pmap))});
    }
    
    public Query getObjectOf(String sub, String prop) {
        return new QueryPattern(new String[]{"o"}, new Triple[]{
                new Triple(NodeFactoryExtra.parseNode(sub, QueryPattern.pmap),
                NodeFactoryExtra.parseNode(prop, QueryPattern.pmap), Var.alloc("o"))});
    }
    
    /**
     * Projects both ends of every triple that uses the given property.
     */
    public Query getPairOfProperty(String property) {
        return new QueryPattern(new String[]{"s", "o"}, new Triple[]{
                new Triple(Var.alloc("s"),
                NodeFactoryExtra.parseNode(property, QueryPattern.pmap), Var.alloc("o"))});
    }
    
    public Query getPairOfSubject(String subject) {
        return new QueryPattern(new String[]{"p", "o"}, new Triple[]{
                new Triple(NodeFactoryExtra.parseNode(subject, QueryPattern.pmap), Var.alloc("p"), Var.alloc("o"))});
    }
    
    public Query getPairOfObject(String object) {
        return new QueryPattern(new String[]{"s", "p"}, new Triple[]{
                new Triple(Var.alloc("s"), Var.alloc("p"), NodeFactoryExtra.parseNode(object, QueryPattern.pmap))});
    }
    
    /**
     * Matches ?s rdf:type cl; the rdf prefix it relies on is seeded into pmap by QueryPattern.
     */
    public Query getIntancesOf(String cl) {
        return new QueryPattern(new String[]{"s"}, new Triple[]{
                new Triple(Var.alloc("s"),
                NodeFactoryExtra.parseNode("rdf:type", QueryPattern.pmap), NodeFactoryExtra.parseNode(cl, QueryPattern.pmap))});
    }
    
    public Query getClassOf(String inst) {
        return new QueryPattern(new String[]{"o"}, new Triple[]{
                new Triple(NodeFactoryExtra.parseNode(inst, QueryPattern.pmap),
                NodeFactoryExtra.parseNode("rdf:type", QueryPattern.pmap), Var.alloc("o"))});
    }
    
    public Query getSubClassOf(String cl) {
        return new QueryPattern(new String[]{"s"}, new Triple[]{
                new Triple(Var.alloc("s"),
                NodeFactoryExtra.parseNode("rdfs:subClassOf", QueryPattern.pmap), NodeFactoryExtra.parseNode(cl, QueryPattern.pmap))});
    }
    
    public Query getSubPropertyOf(String property) {
        return new QueryPattern(new String[]{"s"}, new Triple[]{
                new Triple(Var.alloc("s"),
                NodeFactoryExtra.parseNode("rdfs:subPropertyOf", QueryPattern.pmap), NodeFactoryExtra.parseNode(property, QueryPattern.pmap))});
    }
    
    /**
     * Each argument equal to the literal "?" becomes a variable in its position (s, p or o) and is
     * added to the select list; any other string is parsed as a node. E.g. ("?", "rdf:type", "?")
     * selects s and o over ?s rdf:type ?o.
     */
    public Query generalQuery(String subject, String property, String object) {
        
    	QueryPattern qp = new QueryPattern();
        
        if (subject.equals("?")) {
            qp.setSelectVars("s");
        }
        
        if (property.equals("?")) {
            qp.setSelectVars("p");
        }
        
        if (object.equals("?")) {
            qp.setSelectVars("o");
        }
        
        qp.setWhereClause(new Triple(subject.equals("?") ? Var.alloc("s") : NodeFactoryExtra.parseNode(subject, QueryPattern.pmap),
                property.equals("?") ? Var.alloc("p") : NodeFactoryExtra.parseNode(property, QueryPattern.pmap),
                object.equals("?") ? Var.alloc("o") : NodeFactoryExtra.parseNode(object, QueryPattern.pmap)));
        
        return qp;
    }
    
    /**
     * ASK whether some type c1 of the first resource is a direct rdfs:subClassOf some type c2 of
     * the second. The three patterns share c1 and c2, so all must hold at once; longer subclass
     * chains match only if the queried data states the link directly.
     */
    public Query isSubInstanceOf(String sub_instance, String sup_instance) {
        
    	QueryPattern qp = new QueryPattern();
        // Needed because the no-argument QueryPattern constructor leaves the query as SELECT.
        qp.setQueryAskType();
        qp.setWhereClause(new Triple(NodeFactoryExtra.parseNode(sub_instance, QueryPattern.pmap),
                NodeFactoryExtra.parseNode("rdf:type", QueryPattern.pmap), Var.alloc("c1")),
                new Triple(NodeFactoryExtra.parseNode(sup_instance, QueryPattern.pmap), NodeFactoryExtra.parseNode("rdf:type", QueryPattern.pmap), Var.alloc("c2")),
                new Triple(Var.alloc("c1"), NodeFactoryExtra.parseNode("rdfs:subClassOf", QueryPattern.pmap), Var.alloc("c2")));
        return qp;
    }
    
    public Query isSubclassOf(String sub_class, String sup_class) {
        QueryPattern qp = new QueryPattern();
        qp.setQueryAskType();
        qp.setWhereClause(new Triple(NodeFactoryExtra.parseNode(sub_class, QueryPattern.pmap),
                NodeFactoryExtra.parseNode("rdfs:subClassOf", QueryPattern.pmap), NodeFactoryExtra.parseNode(sup_class, QueryPattern.pmap)));
        return qp;
    }
    
    public Query isSubPropertyOf(String sub_property, String sup_property) {
        QueryPattern qp = new QueryPattern();
        qp.setQueryAskType();
        qp.setWhereClause(new Triple(NodeFactoryExtra.parseNode(sub_property, QueryPattern.pmap),
                NodeFactoryExtra.parseNode("rdfs:subPropertyOf", QueryPattern.pmap), NodeFactoryExtra.parseNode(sup_property, QueryPattern.pmap)));
        return qp;
    }
    
    /**
     * All three positions are bound, so the ASK is true only if exactly that statement is in the
     * queried graph.
     */
    public Query askWhether(String sub, String prop, String obj) {
        QueryPattern qp = new QueryPattern();
        qp.setQueryAskType();
        qp.setWhereClause(new Triple(NodeFactoryExtra.parseNode(sub, QueryPattern.pmap),
                NodeFactoryExtra.parseNode(prop, QueryPattern.pmap), NodeFactoryExtra.parseNode(obj, QueryPattern.pmap)));
        return qp;
    }
    
}
