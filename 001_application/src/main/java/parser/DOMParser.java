/*
 * Reads a service description XML file, checks it against an XML Schema, and turns its inputs,
 * outputs, preconditions, postconditions, causal relations and goals into Prolog clause text.
 * parse must succeed first, because it stores the document that every getter queries. Callers pass
 * the lists returned by the getters to the write methods. Those methods check each element's
 * shape, build clause text with the recursive LogExpToProlog and TermToProlog translators, and
 * append the text to a file. StateUpdateToProlog and StateRHSToProlog split a state update into
 * previous state, added fluents, removed fluents and next state. A malformed structure or name
 * raises InvalidFormatException with a short code string.
 */
package parser;

import com.parctechnologies.eclipse.CompoundTerm;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.jena.iri.IRI;
import org.apache.jena.iri.impl.IRIFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Keeps one parsed document between calls. Each parse replaces it, so the getters and write
 * methods always work on the most recently parsed file.
 */
public class DOMParser implements Parser{

    /**
     * The parsed description. It is set to null just before building starts, so a failure while
     * building the parser or parsing leaves it null. A document that parses but then fails
     * validation stays stored, because the assignment comes before the validate call.
     */
    private Document doc;

    public DOMParser() {
    }

    @Override
    public boolean parse(URL wsslfile, URL schemafile) throws ParserConfigurationException, SAXException, IOException {
        //build the schema
        SchemaFactory xsFact = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        // newSchema reads and compiles the schema from its URL. A schema that cannot be read or
        // compiled throws SAXException before any parsing starts.
        Schema schema = xsFact.newSchema(schemafile);
        
        //build a dom parser for the service description
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Schema validation of a namespaced document needs a namespace-aware parser.
        dbf.setNamespaceAware(true);
        // The translators below move through elements with getFirstChild and getNextSibling, which
        // assumes no text nodes sit between elements. Dropping whitespace in element-only content,
        // as declared by the attached schema, is what keeps those children adjacent.
        dbf.setIgnoringElementContentWhitespace(true);
        //do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        //add the schema to the parser
        dbf.setSchema(schema);
        //build the doc
        doc = null;
        DocumentBuilder db = dbf.newDocumentBuilder();
        // The URL is passed as a string system identifier, so the builder resolves and opens it
        // itself.
        doc = db.parse(wsslfile.toString());
        
        //and validate the file against the schema
        Validator validator = schema.newValidator();
        // Validator's default error handling throws SAXException on the first schema error.
        // Reaching the next line therefore means the document passed validation.
        validator.validate(new DOMSource(doc));
        
        // The method never returns false: every failure surfaces as one of the declared
        // exceptions.
        return true;
    }

	//get inputs
	@Override
    public NodeList getInp() {
        // getElementsByTagName returns every matching descendant in document order, at any depth,
        // or an empty list if none match. It compares the element's qualified tag name, so it
        // needs parse to have run successfully first.
        return doc.getElementsByTagName("input");
    }

    //get outputs
    @Override
    public NodeList getOutp() {
        return doc.getElementsByTagName("output");
    }

    //get precondition
    @Override
    public NodeList getPre() {
        return doc.getElementsByTagName("precondition");
    }

    //get postcondition
    @Override
    public NodeList getPost() {
        return doc.getElementsByTagName("postcondition");
    }

    //get causal relations
    @Override
    public NodeList getCR() {
        // Each causal element is later checked by checkCR and translated by writeCR.
        return doc.getElementsByTagName("causal");
        
    }

	//get goals
    @Override
	public NodeList getGoals() {
		// Each goal's first child is a logical expression that writeGoals translates.
		return doc.getElementsByTagName("goal");
	}
    
    /**
     * Builds a single clause whose head is the poss predicate of the first precondition and whose
     * body lists every input fluent, then every precondition's right side. For example, inputs A
     * and B with preconditions whose right sides are P and Q give "poss(...) :- A, B, P, Q.",
     * followed by a newline, appended to the file at path. numOut is not read here.
     */
    @Override
    public void writePre(NodeList inpList, NodeList preList, int numOut, Path path) throws InvalidFormatException,IOException {
        String input = "";
        String writeOut = "";       //this is what we write into the tmp file
        
        try{
            
            //collect inputs
            for (int i=0; i<inpList.getLength(); i++) {
                // checkInp throws "inp" unless the input wraps a holds element over a term typed
                // HasInput.
                checkInp(inpList.item(i));
                if (i>0) input += ", ";
                // The input's first child is the holds element, so this yields
                // holds(hasinput(...), STATE).
                input += LogExpToProlog(inpList.item(i).getFirstChild());
            }

            //go through the precondition
            for (int i=0; i<preList.getLength(); i++) {
                checkPre(preList.item(i));
                // Only the first precondition supplies the head. The left sides of later
                // preconditions are checked by checkPre but otherwise ignored.
                if(i==0){//then we write the definition of the predicate
                    // checkPre has confirmed that the first grandchild is a poss predicate. Its
                    // next sibling, read below, is the condition side.
                    Node equiv_l = preList.item(i).getFirstChild().getFirstChild();
                    writeOut += LogExpToProlog(equiv_l)+" :- "+input+", ";
                }
                //for all the rhs
                Node equiv_r = preList.item(i).getFirstChild().getFirstChild().getNextSibling();
                //check if it contains acc
                Element equiv_rn = (Element) equiv_r;
                // The search covers every predicate descendant of the right side, at any depth,
                // and compares the name acc case-insensitively.
                NodeList preds=equiv_rn.getElementsByTagName("predicate");
                boolean hasAcc=false;
                for(int j=0;j<preds.getLength();j++){
                    Element pred = (Element)preds.item(j);
                    if(pred.getAttribute("name").equalsIgnoreCase("acc")){
                        hasAcc=true;
                        break;
                    }
                }
                // A right side that mentions acc must be an implies. Only its second child, the
                // consequent, is written and the antecedent is dropped; any other shape throws
                // "acc".
                if (hasAcc){
                    if(equiv_r.getNodeName().equals("implies")){
                        equiv_r=equiv_r.getFirstChild().getNextSibling();
                    }else{
                        throw new InvalidFormatException("acc");
                    }
                }
                // The head text already ends with ", ", so a separator is needed only between
                // right sides.
                if(i>0) writeOut += ", ";
                writeOut += LogExpToProlog(equiv_r);
            }

            // Without a precondition the clause text is only this terminator, appended after
            // nothing.
            writeOut +=".\n";

            //write into the tmp file
            try ( OutputStream out = new BufferedOutputStream(
                Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.APPEND))) {
                // CREATE together with APPEND creates the file if it is missing and otherwise adds
                // to its end. Successive write calls therefore collect their clauses in one file.
                // getBytes uses the platform's default charset.
                byte data[] = writeOut.getBytes();
                out.write(data, 0, data.length);
                out.flush();
            }
            
        }catch(InvalidFormatException | IOException ex){
            // Both exception types are passed on unchanged.
            throw ex;
        }
    }

    /**
     * Produces one state_update clause for the action named by all postconditions. When some
     * right-side disjunct is not a normal update, it also produces an ab_state_update clause. Each
     * postcondition's normal updates are merged into one update or ramify call, and the output
     * fluents are added to its added list.
     */
    @Override
    public void writePost(NodeList outpList, NodeList postList, Path path) throws InvalidFormatException, IOException{
        String output = "";
        String act = "";
        String writeOut = "";
        String clauseAb = "";
        try{
            
            //ouputs
        for (int i=0; i<outpList.getLength(); i++) {
            // checkOutp throws "outp" unless the output wraps a holds element over a term typed
            // HasOutput.
            checkOutp(outpList.item(i));
            if (i>0) output += ", ";
            // This skips holds and translates the HasOutput term itself, giving hasoutput(...).
            // These terms are later joined to the added fluents.
            output += TermToProlog(outpList.item(i).getFirstChild().getFirstChild());
        }
        //go through the postconditions
        String[] glob_state_update = {null,"","",null}; 
        // glob_delta collects the extra conditions from every disjunct of every postcondition,
        // joined with ", ".
        String glob_delta=null;
        // Set only while the first postcondition is processed. When it has several disjuncts, the
        // last one decides the value.
        Boolean glob_isRamify=false;
        for (int i=0; i<postList.getLength(); i++) {
            checkPost(postList.item(i));
            //pass the actions
            Element action = (Element) postList.item(i).getFirstChild().getFirstChild().getFirstChild();
            // All var descendants of the action become its arguments. For example, type fragment
            // Book with vars ?x and ?y gives "book(X, Y)".
            String act_new = NameToProlog(action.getAttribute("type"),'a') + "(";
            NodeList actionArgs = action.getElementsByTagName("var");
            for (int j=0; j<actionArgs.getLength(); j++) {
                if (j>0) act_new += ", ";
                Element var = (Element) actionArgs.item(j);
                act_new += NameToProlog(var.getAttribute("name"),'v');
            }
            act_new += ")";
            // Every postcondition must describe the same action text, including argument names, or
            // "action" is thrown.
            if(i==0){
                act = act_new;
            }else{
                if(!act_new.equals(act)) throw new InvalidFormatException("action");
            }
            
            //go through the rhs
            Node rhs = postList.item(i).getFirstChild().getFirstChild().getNextSibling().getFirstChild().getNextSibling();
            //our rhs must have at least one child. If not => poss => no rhs
            if(rhs.hasChildNodes()==false) throw new InvalidFormatException("no-rhs");
            /* since we might have a disjunction of state updates as rhs, we need to put all the children (could be only one item) in a vector */
            ArrayList<Node> disjuncts = new ArrayList<Node>();
            // An or right side is split into its children. Any other node becomes a single
            // disjunct, so the loop below handles both cases the same way.
            if(rhs.getNodeName().equals("or")){
                //disjunction of rhs, we write them as a disjunction of ab state_update
                NodeList orList = rhs.getChildNodes();
                for(int k=0; k<orList.getLength(); k++){
                    disjuncts.add(orList.item(k));
                }
            }else{
                disjuncts.add(rhs);
            }
            
            // In the "and" case only the first four entries are copied from the seven returned by
            // StateRHSToProlog. Entries 4 to 6 are read into delta and the two flags instead.
            String[] state_update = new String[4];//{previous state, added fluents, removed fluents, next state}
            boolean isRamify, isNormal;
            String delta = null;
            for(int k=0;k<disjuncts.size();k++){
                Node rhs_child = disjuncts.get(k);
                isRamify=false;
                isNormal=false;
                delta=null;
                // equal is a plain state update, ramify an explicit ramification, and "and" a
                // state update mixed with conditions. Any other node name throws "no-rhs".
                switch (rhs_child.getNodeName()) {
                    case "equal":
                        // A ramification must stand alone. It is allowed only in the first
                        // postcondition, and once the first postcondition has set glob_isRamify,
                        // any later postcondition throws "ramify2".
                        if(i>0 && glob_isRamify) throw new InvalidFormatException("ramify2");
                        state_update = StateUpdateToProlog(rhs_child);
                        isNormal=true;
                        break;
                    case "and":
                        String[] res = StateRHSToProlog(rhs_child);
                        System.arraycopy(res, 0, state_update, 0, 4);
                        delta=res[4];
                        isRamify=Boolean.parseBoolean(res[5]);
                        isNormal=Boolean.parseBoolean(res[6]);
                        if(isRamify){
                            if(i>0) throw new InvalidFormatException("ramify2");
                        }else if(i>0 && glob_isRamify) throw new InvalidFormatException("ramify2");
                        break;
                    case "ramify":
                        if(i>0) throw new InvalidFormatException("ramify2");
                        state_update = StateUpdateToProlog(rhs_child);
                        isNormal=true;
                        isRamify=true;
                        break;
                    default:
                        throw new InvalidFormatException("no-rhs");
                }
                // Only the first postcondition decides whether the final clause calls ramify or
                // update.
                if(i==0)glob_isRamify = isRamify;
                // A disjunct's conditions go into the main clause body even when the disjunct is
                // also written into the ab clause below.
                if(delta!=null){
                    if(glob_delta!=null) glob_delta+= ", "+delta;
                    else glob_delta=delta;
                }
                // For the first postcondition a normal disjunct replaces all four global parts.
                // Later postconditions only append their added and removed fluents, so the
                // previous and next state always come from the first postcondition.
                if(isNormal){
                    //if this is the first definition for a normal state update we initialize
                    if(i==0)System.arraycopy(state_update, 0, glob_state_update, 0, 4);
                    else{
                        //if not the first, we add to the old definition
                        if(!state_update[1].equals("")) glob_state_update[1] += (glob_state_update[1].equals("")?"":", ")+state_update[1];
                        if(!state_update[2].equals("")) glob_state_update[2] += (glob_state_update[2].equals("")?"":", ")+state_update[2];
                    }
                //if it is an ab, we write the definition of ab
                }else{
                    // Non-normal disjuncts become alternatives of the ab_state_update body,
                    // separated by ";" and a newline, each with its own conditions in front.
                    if(!clauseAb.equals("")) clauseAb+=";\n";
                    if(delta!=null) clauseAb += delta + ", ";
                    if(isRamify) clauseAb += "ramify(";
                    else clauseAb += "update(";
                    clauseAb += state_update[0] + ", ["+state_update[1]+"], ["+state_update[2]+"], "+state_update[3]+")";
                }
            }
        }
        //finally, write the result
        writeOut+="state_update("+glob_state_update[0]+", "+act+", "+glob_state_update[3]+") :- ";
        // For example, state S, action book(X), added f(X), removed g and output hasoutput(Y) give
        // "state_update(S, book(X), S_PR) :- update(S, [f(X), hasoutput(Y)], [g], S_PR).",
        // followed by a newline.
        if(glob_delta!=null) writeOut+=glob_delta+", ";
        if(glob_isRamify) writeOut +="ramify(";
        else writeOut += "update(";
        writeOut += glob_state_update[0]+", ["+glob_state_update[1];
        // The comma is inserted only when both the added fluents and the outputs are non-empty, so
        // an empty side leaves no stray separator.
        if(!glob_state_update[1].equals("")&&!output.equals("")) writeOut+=", ";
        writeOut +=output+"], [" + glob_state_update[2] + "], " + glob_state_update[3] + ").\n";
        // The ab clause reuses the head states and action of the main clause and is written only
        // when at least one disjunct was not normal.
        if(!clauseAb.equals("")) writeOut+= "ab_state_update("+glob_state_update[0]+", "+act+", "+glob_state_update[3]+") :- "+clauseAb+".\n";
        //write into the tmp file
        try ( OutputStream out = new BufferedOutputStream(
                Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.APPEND))) {
            // The same append-mode write as writePre, so the clauses follow whatever is already in
            // the file.
            byte data[] = writeOut.getBytes();
            out.write(data, 0, data.length);
            out.flush();
        }
        }catch(InvalidFormatException | IOException ex){
            throw ex;
        }
    }
    

    /**
     * Writes one rule per causal relation, with the causes predicate as head and the condition as
     * body.
     */
    @Override
    public void writeCR(NodeList crList, Path path) throws InvalidFormatException, IOException{
        String writeOut = "";
        
        try{
            //go through the causal relations
            for (int i=0; i<crList.getLength(); i++) {
                // checkCR requires the second grandchild to be a causes predicate with exactly six
                // children.
                checkCR(crList.item(i));
                //the condition and the causes predicate (which has 6 children)
                Node gamma = crList.item(i).getFirstChild().getFirstChild();
                // The condition is the first grandchild and the causes predicate follows it.
                Node causes = gamma.getNextSibling();
                // LogExpToProlog drops the sixth child of causes, so the head carries five
                // arguments.
                writeOut += LogExpToProlog(causes)+" :- "+LogExpToProlog(gamma)+".\n";
            }
            

            //write into the tmp file
            try ( OutputStream out = new BufferedOutputStream(
                Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.APPEND))) {
                byte data[] = writeOut.getBytes();
                out.write(data, 0, data.length);
                out.flush();
            }
            
        }catch(InvalidFormatException | IOException ex){
            throw ex;
        }
    }

    /**
     * Joins every goal's translation with ", " and ends with a period, without a newline or file
     * write. An empty list gives just ".".
     */
    @Override
    public String writeGoals(NodeList goalList) throws InvalidFormatException {
        String goals = "";
        for (int i=0; i<goalList.getLength(); i++) {
            if (i>0) goals += ", ";
            goals += LogExpToProlog(goalList.item(i).getFirstChild());
        }
        goals+=".";
        return goals;
    }

    /**
     * Only the string form of goals is produced here. This variant throws on any call.
     */
    @Override
	public CompoundTerm[] writeGoalsCT(NodeList goalList) throws InvalidFormatException{
        throw new UnsupportedOperationException("Not supported yet.");
	}    
    
    /**
     * Recursively translates a logical expression element into Prolog goal text. Each element name
     * maps to one operator, and the operands are translated by recursion on the children. Missing
     * input throws "le".
     */
    public String LogExpToProlog(Node le) throws InvalidFormatException{
        try{
            if (le==null) {
                throw new InvalidFormatException("le");
            }
            
            String writeOut="";
            String type = le.getNodeName();
            switch (type) {
                // Implication becomes Prolog if-then "A-> B", with A the first child and B the
                // next sibling.
                case "implies":
                    Node left_i = le.getFirstChild();
                    writeOut+=LogExpToProlog(left_i)+"-> ";
                    writeOut+=LogExpToProlog(left_i.getNextSibling());
                    break;
                // Equivalence is written as two implications joined by a comma. For example, A
                // equivalent to B gives "A-> B, B-> A", and each side is translated only once.
                case "equivalent":
                    Node left_n = le.getFirstChild();
                    String left = LogExpToProlog(left_n);
                    String right = LogExpToProlog(left_n.getNextSibling());
                    writeOut += left+"-> ";
                    writeOut += right+", ";
                    writeOut += right +"-> ";
                    writeOut += left;
                    break;
                // Each child of or becomes an alternative separated by "; ". A single child is
                // written alone.
                case "or":
                    NodeList operands = le.getChildNodes();
                    for (int i=0; i<operands.getLength(); i++) {
                        if (i>0) writeOut+="; ";
                        writeOut += LogExpToProlog(operands.item(i));
                    }
                    break;
                case "and":
                    operands = le.getChildNodes();
                    for (int i=0; i<operands.getLength(); i++) {
                        if (i>0) writeOut+=", ";
                        writeOut += LogExpToProlog(operands.item(i));
                    }
                    break;
                // poss, causes and acc are written with their names exactly as they appear. Every
                // other predicate name must be an IRI with a fragment, which NameToProlog turns
                // into a lowercase atom.
                case "predicate":
                    Element predicate = (Element) le;
                    String name = predicate.getAttribute("name");
                    //it doesn't have to be transformed in PROLOG, it is already
                    if(name.equalsIgnoreCase("poss")||
                            name.equalsIgnoreCase("causes")||
                            name.equalsIgnoreCase("acc")){
                        writeOut += name+"(";
                    }else{
                        writeOut += NameToProlog(name,'a')+"(";
                    }
                    NodeList terms = predicate.getChildNodes();
                    //last is causes should be removed (result)
                    int children=terms.getLength();
                    // The sixth child of causes is not written as an argument, so a six-child
                    // causes predicate yields five arguments.
                    if(name.equalsIgnoreCase("causes")) children--;
                    for (int i=0; i<children; i++) {
                        if (i>0) writeOut+=", ";
                        writeOut += TermToProlog(terms.item(i));
                    }
                    writeOut +=")";
                    break;
                // The state attribute is a variable name, converted with the 'v' mode of
                // NameToProlog. For example, state "?s" gives "holds(..., S)".
                case "holds":
                    Element holds = (Element) le;
                    writeOut += "holds("+TermToProlog(le.getFirstChild());
                    writeOut += ", "+NameToProlog(holds.getAttribute("state"),'v')+")";
                    break;
                case "equal":
                    Node left_e = le.getFirstChild();
                    Element term = (Element) left_e;
                    String tp = term.getAttribute("type");
                    // When the left side is a State term, TermToProlog itself reads the right
                    // sibling and builds a state_update call, so only the left side is passed on.
                    if(tp.equals("State"))
                        writeOut += TermToProlog(left_e);
                    else{
                        // Any other equality becomes Prolog arithmetic evaluation "L is R".
                        writeOut += TermToProlog(left_e)+" is ";
                        writeOut += TermToProlog(left_e.getNextSibling());
                    }
                    break;
                // Negation is written with not/1 around the translated operand.
                case "not":
                    writeOut += "not("+LogExpToProlog(le.getFirstChild())+")";
                    break;
                case "true":
                    writeOut += "true";
                    break;
                case "false":
                    writeOut += "false";
                    break;
                default:
                    // Unknown element names, such as forall or exists, are refused.
                    throw new InvalidFormatException("");
            }
            return writeOut;
        }catch(InvalidFormatException ex){
            throw ex;
        }
    }
    
    /**
     * Recursively translates a term element into Prolog term text, deciding the shape from the
     * element name and its type attribute. Each node is cast to Element, so a text node in a term
     * position cannot be handled. Missing input throws "te".
     */
    public String TermToProlog(Node le) throws InvalidFormatException{
        try{
            if (le==null) {
                throw new InvalidFormatException("te");
            }
            String writeOut = "";//Prolog equivalent of the logical expression in infix notation
            //get attributes
            Element term = (Element) le;
            String type = term.getAttribute("type");
            //cases
            //case 1: there is no term
            if(term.getNodeName().equals("empty")){
                // An empty element contributes no text at all.
                ;
            }
            //the term is a state
            else if(type.equals("State")){
                // This is reached from the equal case of LogExpToProlog. The call arguments are
                // the fifth and second term descendants of this element in document order,
                // followed by the element after it, which is the right side of the equality.
                Element varterm = (Element) le;
                NodeList terms = varterm.getElementsByTagName("term");
                writeOut="state_update("+TermToProlog(terms.item(4));
                writeOut+=", ";
                writeOut+=TermToProlog(terms.item(1));
                writeOut+=", ";
                writeOut+=TermToProlog(term.getNextSibling());
                writeOut+=")";
            //a minus is not supported here; a plus is written as a list [head | tail]
            }else if(term.getNodeName().equals("minus")){
                throw new InvalidFormatException("minus");
            }else if(term.getNodeName().equals("plus")){
                // The first child decides which side becomes the list tail. For example, a
                // variable Z plus f(a) gives "[f(a)|Z]", and f(a) plus Z also gives "[f(a)|Z]".
                Element left =(Element) le.getFirstChild();
                if(left.getAttribute("type").equals("variable")){
                    //the variable becomes the tail of the list
                    writeOut+="["+TermToProlog(left.getNextSibling())+"|"+TermToProlog(left)+"]"; 
                }else{
                    writeOut+="["+TermToProlog(left)+"|"+TermToProlog(left.getNextSibling())+"]"; 
                }
            }else if(term.getNodeName().equals("circ")){
                // The children of circ are joined with ", " and without brackets. Inside a plus
                // this forms a multi-element head, as in "[f, g|Z]".
                NodeList fluents=le.getChildNodes();
                for(int i=0;i<fluents.getLength();i++){
                    if(i>0) writeOut+=", ";
                    writeOut+=TermToProlog(fluents.item(i));
                }
            //the term is a literal of an XML Schema type
            }else if(type.startsWith("xs:")){
                // A literal's text comes from its first child node, written as it stands in the
                // file.
                writeOut = le.getFirstChild().getTextContent();
            //the term is a variable and it must be written as a variable in PROLOG
            }else if(type.equals("variable")){
                Element varterm = (Element) le;
                // Only the first var descendant is used, converted to a Prolog variable name.
                Element var = (Element) varterm.getElementsByTagName("var").item(0);
                writeOut+=NameToProlog(var.getAttribute("name"),'v');
            //case for input and output
            }else if(type.equals("HasInput")||type.equals("HasOutput")){
                // The type becomes the functor in lowercase, hasinput or hasoutput.
                writeOut += type.toLowerCase()+"(";
                Element varterm = (Element) le;
                // The list holds every term descendant at any depth, in document order, not just
                // direct children.
                NodeList terms = varterm.getElementsByTagName("term");
                for (int i=0; i<terms.getLength(); i++) {
                    if (i>0) writeOut+=", ";
                    writeOut += TermToProlog(terms.item(i));
                }
                writeOut += ")";
            //the term is a function
            }else{
                // Any other type is treated as a function symbol whose IRI fragment, in lowercase,
                // becomes the functor.
                writeOut+=NameToProlog(term.getAttribute("type"),'a')+"(";
                Element varterm = (Element) le;
                NodeList terms = varterm.getElementsByTagName("term");
                for (int i=0; i<terms.getLength(); i++) {
                    if (i>0) writeOut+=", ";
                    writeOut += TermToProlog(terms.item(i));
                }
                writeOut += ")";
            }
            return writeOut;
        }catch(InvalidFormatException ex){
            throw ex;
        }
    }
    
    /**
     * Handles an "and" right side, whose operands are state updates (equal or ramify) and other
     * conditions. It returns seven strings: previous state, added fluents, removed fluents, next
     * state, conditions (null when none), the ramify flag and the normal flag, with both flags as
     * "true" or "false".
     */
    public String[] StateRHSToProlog(Node le) throws InvalidFormatException{
        NodeList operands = le.getChildNodes();
        // Entries 4 to 6 start as no conditions, not ramify and not normal. An "and" holding only
        // state updates therefore stays not normal.
        String [] ret = {"","","","",null,false+"",false+""}; //{previous state, added fluents, removed fluents, next state, delta (additional delta conditions), isRamify, isNormal}
        // Tracks whether the two states have been set yet, so that only the first state update
        // fixes them.
        boolean parsedStates = false;
        try{
            for (int i=0; i<operands.getLength(); i++) {
                //if it is the state diference or an explicit ramify, do state diff or ramify
                String name = operands.item(i).getNodeName();
                if (name.equals("equal")||name.equals("ramify")){
                    String[] su_ret = StateUpdateToProlog(operands.item(i));
                    // The first equal or ramify sets both states; later ones only append their
                    // added and removed fluents. A ramify sets the ramify flag.
                    if(!parsedStates){
                        System.arraycopy(su_ret, 0, ret, 0, 4);
                        parsedStates=true;
                    }else{
                        if(!su_ret[1].equals("")) ret[1]+=(ret[1].equals("")?"":", ")+su_ret[1];
                        if(!su_ret[2].equals("")) ret[2]+=(ret[2].equals("")?"":", ")+su_ret[2];
                    }
                    if(Boolean.parseBoolean(su_ret[4])) ret[5]=true+"";
                }else{
                    // Any operand other than equal or ramify is a condition.
                    Element operand = (Element) operands.item(i);
                    //first check if it contains "acc"
                    NodeList preds=operand.getElementsByTagName("predicate");
                    // The acc search covers all predicate descendants, compared by name
                    // case-insensitively.
                    boolean hasAcc=false;
                    for(int j=0;j<preds.getLength();j++){
                        Element pred = (Element)preds.item(j);
                        if(pred.getAttribute("name").equalsIgnoreCase("acc")){
                            hasAcc=true;
                            break;
                        }
                    }
                    // A condition without acc is kept as Prolog text in entry 4 and marks the
                    // update as normal.
                    if(!hasAcc){
                        if(ret[4]==null) ret[4]=LogExpToProlog(operands.item(i));
                        else ret[4]= ret[4]+", "+LogExpToProlog(operands.item(i));
                        ret[6]=true+"";
                    }else if(operand.getNodeName().equals("forall")&&
                           operand.getFirstChild().getNextSibling().getNodeName().equals("not")&&
                           operand.getFirstChild().getNextSibling().getFirstChild().getNodeName().equals("predicate")){
                        // The pattern forall over not over a predicate, where that predicate is
                        // acc, keeps the update normal, but the forall itself is not written out.
                        Element acc=(Element) operand.getFirstChild().getNextSibling().getFirstChild();
                        if(acc.getAttribute("name").equalsIgnoreCase("acc")) ret[6]=true+"";
                        else ret[6]=false+"";
                    }else{
                        // Any other use of acc marks the update as not normal. Because each
                        // condition operand overwrites entry 6, the last one decides.
                        ret[6]=false+"";
                    }
                }
            }
            return ret;
        }catch(InvalidFormatException ex){
            throw ex;
        }
    }
    
    //this will return {previous state, added fluents, removed fluents, next state, this is a ramify or not}
    public String[] StateUpdateToProlog(Node su) throws InvalidFormatException{
        //init the return
        String[] ret = {"","","","",false+""}; //the last index shows whether it is a ramification or not
        // Returns five strings: previous state, added fluents, removed fluents, next state and the
        // ramify flag as text.
        try{
            //first check if it is a ramification
            if(su.getNodeName().equals("ramify")){
                // For a ramify node the children are read by position rather than by name.
                ret[4]=true+"";
                NodeList terms = su.getChildNodes();
                NodeList var_c;
                //every third child holds a state variable: the first one is the previous state, the later ones the next state
                for(int j=0;j<terms.getLength();j=j+3){
                    // Children 0, 3, 6 and so on are read as state terms. The first sets the
                    // previous state and each later one overwrites the next state, so the last of
                    // them wins.
                    Element var = (Element) terms.item(j);
                    var_c = var.getElementsByTagName("var");
                    if(var_c==null) throw new InvalidFormatException("ramify");
                    var = (Element) var_c.item(0);
                    if(j==0) ret[0]=NameToProlog(var.getAttribute("name"),'v');
                    else ret[3] = NameToProlog(var.getAttribute("name"),'v');
                }
                // Children from index 1 up to three before the end are read. Index 1 gives the
                // added fluents and each later index overwrites the removed fluents. For example,
                // with five children, child 1 is added, child 2 is removed and child 3 is the next
                // state.
                for(int j=1;j<terms.getLength()-2;j++){
                    if(j==1) ret[1]=TermToProlog(terms.item(j));
                    else ret[2]=TermToProlog(terms.item(j));
                }
            }else{
            /********* code for state diff *********/
                Node state_formula=null, update_formula=null;
                Element state=null;
                //the left of the state updates
                Node update_left = su.getFirstChild();
                // The two sides of the equality are the first child and its next sibling.
                Node update_right = update_left.getNextSibling();
                //find which side holds the update and which side holds the state
                if(update_right.getNodeName().equals("minus")||update_right.getNodeName().equals("plus")){
                    update_formula = update_right;
                    state_formula = update_left;
                }else if(update_left.getNodeName().equals("minus")||update_left.getNodeName().equals("plus")){
                    update_formula = update_left;
                    state_formula = update_right;
                }else if((update_left.getNodeName().equals("term")&&update_right.getNodeName().equals("term"))){
                    // With terms on both sides nothing is added or removed, and the left side
                    // supplies the state.
                    update_formula = null;
                    state_formula = update_left;
                }else{
                    throw new InvalidFormatException("wrong-rhs");
                }
                // A state side without children cannot name a state variable, so it throws
                // "wrong-rhs".
                if(!state_formula.hasChildNodes()) throw new InvalidFormatException("wrong-rhs");
                NodeList nodes = state_formula.getChildNodes();
                //get the state variable
                for(int j=0;j<nodes.getLength();j++){
                    // Each term child overwrites the state found so far, so the last term child
                    // decides. Text nodes and other elements are skipped.
                    switch(nodes.item(j).getNodeName()){
                        //if it is a term
                        case "term":
                            //get the element
                            Element el = (Element) nodes.item(j);
                            //check its type: should be Do or variable
                            switch (el.getAttribute("type")) {
                                // For a Do term the state is its second var descendant.
                                case "Do":
                                    state = (Element) el.getElementsByTagName("var").item(1);
                                    break;
                                // For a variable term the state is its first var descendant.
                                case "variable":
                                    state = (Element) el.getElementsByTagName("var").item(0);
                                    break;
                                default:
                                    throw new InvalidFormatException("wrong-rhs");
                            }
                            break;
                        //if it is a text node
                        case "#text":
                            break;
                        default:
                            break;
                    }
                }
                // The next state is named by appending _PR to the previous one. For example, var
                // "?s" gives "S" and "S_PR".
                ret[0] = NameToProlog(state.getAttribute("name"),'v');
                ret[3] = ret[0]+"_PR";
                //check offset
                if(update_formula==null){
                    // Explicit empty strings keep callers' equals("") checks valid when there is
                    // no update.
                    ret[1] = "";
                    ret[2] = "";
                }else{
                    Element term;
                    //split the update into the added and the removed fluents
                    switch (update_formula.getNodeName()) {
                        case "plus":
                            term = (Element) update_formula.getFirstChild();
                            //s + d ==> d is added
                            if(term.getNodeName().equals("term")&&term.getAttribute("type").equalsIgnoreCase("State")){
                                ret[1] = TermToProlog(term.getNextSibling());
                                break;
                            }
                            //the state may also be the second child
                            if(!term.getNodeName().equals("minus")&&term.getNextSibling().getNodeName().equals("term")){
                                // This handles d + s, where the State term is the second child and
                                // the first child holds the added fluents.
                                term=(Element) term.getNextSibling();
                                if(term.getAttribute("type").equalsIgnoreCase("State")){
                                    ret[1] = TermToProlog(term.getPreviousSibling());
                                    break;
                                }
                                else throw new InvalidFormatException("wrong-rhs");
                            }else if(term.getNodeName().equals("minus")){
                                //(s - d) + d2 ==> d2 is added, d is removed
                                Element minuend = (Element) term.getFirstChild();
                                // Inside the minus, the State term must be the minuend. Otherwise
                                // the form is rejected.
                                if(minuend.getNodeName().equals("term")&&minuend.getAttribute("type").equalsIgnoreCase("State")){
                                    ret[1] = TermToProlog(term.getNextSibling());
                                    ret[2] = TermToProlog(minuend.getNextSibling());
                                    break;
                                }else throw new InvalidFormatException("wrong-rhs");
                            }else if(term.getNextSibling().getNodeName().equals("minus")){
                                //d2 + (s - d) ==> d2 is added, d is removed
                                Element minuend = (Element) term.getNextSibling().getFirstChild();
                                if(minuend.getNodeName().equals("term")&&minuend.getAttribute("type").equalsIgnoreCase("State")){
                                    ret[1] = TermToProlog(term);
                                    ret[2] = TermToProlog(minuend.getNextSibling());
                                    break;
                                }else throw new InvalidFormatException("wrong-rhs");
                            }else throw new InvalidFormatException("wrong-rhs");
                        case "minus":
                            //s - d ==> d is removed
                            term = (Element) update_formula.getFirstChild();
                            // When the first child of the minus is the State term, nothing is
                            // added.
                            if(term.getNodeName().equals("term")&&term.getAttribute("type").equalsIgnoreCase("State")){
                                ret[1]="";
                                ret[2]=TermToProlog(term.getNextSibling());
                                break;
                            }
                            // For a plus nested as the minuend, only the first child of the plus
                            // is tested for State. Any other first child is taken as the added
                            // fluents, with the State assumed to follow it.
                            if(term.getNodeName().equals("plus")){
                                Element state_state=(Element) term.getFirstChild();
                                //(s + d2) - d ==> d2 is added, d is removed
                                if(state_state.getNodeName().equals("term")&&state_state.getAttribute("type").equalsIgnoreCase("State")){
                                    ret[1]=TermToProlog(state_state.getNextSibling());
                                    ret[2]=TermToProlog(term.getNextSibling());
                                    break;
                                //(d2 + s) - d ==> d2 is added, d is removed
                                }else{
                                    ret[1]=TermToProlog(state_state);
                                    ret[2]=TermToProlog(term.getNextSibling());
                                    break;
                                }
                            }else throw new InvalidFormatException("wrong-rhs");
                        default:
                            throw new InvalidFormatException("wrong-rhs");
                    }
                }
            }
            return ret;
        }catch(InvalidFormatException ex){
            throw ex;
        }
    }
    
    /**
     * Requires the input's first child to be holds over an element whose type attribute is
     * HasInput, compared case-insensitively. Anything else throws "inp".
     */
    public void checkInp(Node inp) throws InvalidFormatException{
        if(inp.getFirstChild()!=null&&inp.getFirstChild().getNodeName().equals("holds")){
            Element inpFluent=(Element) inp.getFirstChild().getFirstChild();
            if(inpFluent.hasAttribute("type")&&inpFluent.getAttribute("type").equalsIgnoreCase("HasInput")) return;
            else throw new InvalidFormatException("inp");
        }else{
             throw new InvalidFormatException("inp");
        }
    }
    
    /**
     * This mirrors checkInp for outputs, requiring type HasOutput and throwing "outp".
     */
    public void checkOutp(Node outp) throws InvalidFormatException{
        if(outp.getFirstChild()!=null&&outp.getFirstChild().getNodeName().equals("holds")){
            Element outpFluent=(Element) outp.getFirstChild().getFirstChild();
            if(outpFluent.hasAttribute("type")&&outpFluent.getAttribute("type").equalsIgnoreCase("HasOutput")) return;
            else throw new InvalidFormatException("outp");
        }else{
             throw new InvalidFormatException("outp");
        }
    }
    /**
     * Requires the first grandchild of the precondition to be a predicate named poss, compared
     * case-insensitively, with exactly two child nodes. A missing node or other name throws
     * "pred", and a wrong arity throws "binpred".
     */
    public void checkPre(Node pre) throws InvalidFormatException{
        //must start with a poss predicate
        if(pre.getFirstChild()!=null &&
                pre.getFirstChild().getFirstChild()!=null &&
                pre.getFirstChild().getFirstChild().getNodeName().equals("predicate")){
            Element pred;
            pred=(Element) pre.getFirstChild().getFirstChild();
            if(!pred.getAttribute("name").equalsIgnoreCase("poss")){
                throw new InvalidFormatException("pred");
            }
            if(pred.getChildNodes().getLength()!=2){
                throw new InvalidFormatException("binpred");
            }
        }else{
            throw new InvalidFormatException("pred");
        }
        return;
    }
    /**
     * Applies the same poss checks as checkPre with "-post" codes. It also requires the poss
     * predicate to be followed by exists, or by an or whose second child is exists, which
     * writePost relies on when locating the right side.
     */
    public void checkPost(Node post) throws InvalidFormatException{
        //must start with a poss predicate
        if(post.getFirstChild()!=null &&
                post.getFirstChild().getFirstChild()!=null &&
                post.getFirstChild().getFirstChild().getNodeName().equals("predicate")){
            Element pred;
            pred=(Element) post.getFirstChild().getFirstChild();
            if(!pred.getAttribute("name").equalsIgnoreCase("poss")){
                throw new InvalidFormatException("pred-post");
            }
            if(pred.getChildNodes().getLength()!=2){
                throw new InvalidFormatException("binpred-post");
            }
            if(post.getFirstChild().getFirstChild().getNextSibling()==null||
               post.getFirstChild().getFirstChild().getNextSibling().getNodeName().equals("exists")==false){
               // Reached when the direct sibling is missing or is not exists. Only the or-wrapped
               // form is then accepted.
               Node ex = post.getFirstChild().getFirstChild().getNextSibling();
               if(ex==null||
                  !ex.getNodeName().equals("or")||
                  ex.getFirstChild().getNextSibling().getNodeName().equals("exists")==false){
                   throw new InvalidFormatException("exists");
               }
            }
        }else{
            throw new InvalidFormatException("pred-post");
        }
        return;
    }
    /**
     * Requires the second grandchild of the causal element to be a predicate named causes,
     * compared case-insensitively, with exactly six child nodes. Any other shape throws "pred-cr"
     * or "sixpred-cr".
     */
    public void checkCR(Node cr) throws InvalidFormatException{
        //the second child must be a causes predicate
        if(cr.getFirstChild()!=null &&
                cr.getFirstChild().getFirstChild()!=null &&
                (cr.getFirstChild().getFirstChild().getNextSibling()!=null&&
                cr.getFirstChild().getFirstChild().getNextSibling().getNodeName().equals("predicate"))){
            Element pred;
            pred=(Element) cr.getFirstChild().getFirstChild().getNextSibling();
            if(!pred.getAttribute("name").equalsIgnoreCase("causes")){
                throw new InvalidFormatException("pred-cr");
            }
            if(pred.getChildNodes().getLength()!=6){
                throw new InvalidFormatException("sixpred-cr");
            }
        }else{
            throw new InvalidFormatException("pred-cr");
        }
        return;
    }
    
    /**
     * Converts names for Prolog. An empty or null name throws "iriv" before either mode runs, so
     * the substring call in 'v' mode always has at least one character to drop.
     */
    public String NameToProlog(String name,char mode) throws InvalidFormatException{
        if(name==null||name.equals("")) throw new InvalidFormatException("iriv");
        switch (mode) {
            case 'a':
                //actions, states, predicates
                //getRawFragment returns the part of the IRI after the hash mark, or null if there is none
                IRIFactoryImpl IRIFactory = new IRIFactoryImpl();
                // IRI parsing is handled by the Jena IRI library.
                IRI nameIRI = IRIFactory.create(name);
                // The false argument excludes warnings, so only violations classed as errors
                // reject the name with "iri".
                if(nameIRI.hasViolation(false)) throw new InvalidFormatException("iri");
                // A name without a fragment throws "irif". For example, an IRI whose fragment is
                // BookFlight gives the atom "bookflight".
                if(nameIRI.getRawFragment()==null) throw new InvalidFormatException("irif");
                return nameIRI.getRawFragment().toLowerCase();
            case 'v':
                //variables: drop the leading character and write the rest in upper case
                return name.substring(1).toUpperCase();
            default:
                // The write methods only ever pass 'a' or 'v'. Any other mode returns the name
                // unchanged.
                return name;
        }
    }

    /**
     * The service and QoS accessors from here to the end of the class all throw
     * UnsupportedOperationException, so only the functional description parts are served by this
     * parser.
     */
    @Override
    public Node getService() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getQoSOperator(Node constraintNode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getQoSAttribute(Node constraintNode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public float getQoSValue(Node constraintNode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public NodeList getQoSProfiles() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public NodeList getQoSConstraints(Node profileNode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
