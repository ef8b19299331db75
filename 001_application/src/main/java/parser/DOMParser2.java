package parser;

import com.parctechnologies.eclipse.Atom;
import com.parctechnologies.eclipse.CompoundTerm;
import com.parctechnologies.eclipse.CompoundTermImpl;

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

//DOM Based parser
public class DOMParser2 implements Parser {

    //WSS representation
    private Document doc;
    /**
     * Set by writePre and then edited by writePost, which swaps each "_" placeholder for an output
     * name. writePre must therefore run first on this instance, with out_num equal to the number
     * of outputs later passed to writePost. Example: service fragment "Buy", inputs "card" and
     * "item" and out_num 1 give "buy(CARD, ITEM, _)". writePost then turns that into "buy(CARD,
     * ITEM, RECEIPT)" for output "receipt".
     */
    private String action;
    //Variables encountered while converting expressions to CompoundTerms
    private ArrayList<String> variables = new ArrayList<>();

    /**
     * Parses a WSSL file and validates it according to a schema
     *
     * @param wsslfile The URL of a WSSL file
     * @param schemafile The URL of an XSD Schema
     * @return true iff WSSL is conform with XSD
     * @throws javax.xml.parsers.ParserConfigurationException
     * @throws org.xml.sax.SAXException
     * @throws java.io.IOException
     */
    @Override
    public boolean parse(URL wsslfile, URL schemafile) throws ParserConfigurationException, SAXException, IOException {
        // Building Schema
        SchemaFactory xsFact = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        Schema schema = xsFact.newSchema(schemafile);
        // Parsing Service Description
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // Element-content whitespace is dropped only while the parser validates, here through the
        // schema set below. Most methods in this class walk children with getFirstChild,
        // getNextSibling and item(0), and cast them to Element. Without the schema they would meet
        // whitespace text nodes instead.
        dbf.setIgnoringElementContentWhitespace(true);
        // Not resolving external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setSchema(schema);
        // If the parse below throws, doc stays null and every getter on this instance fails until
        // a later parse succeeds.
        doc = null; // Freeing some memory
        DocumentBuilder db = dbf.newDocumentBuilder();
        doc = db.parse(wsslfile.toString());
        // Validating
        Validator validator = schema.newValidator();
        // Schema errors reach the caller as SAXException from this pass. The method never returns
        // false.
        validator.validate(new DOMSource(doc));
        return true;
    }

    /**
     * Gets a NodeList containing all inputs
     *
     * @return A NodeList of all inputs
     */
    @Override
    public NodeList getInp() {
        // getElementsByTagName matches the qualified tag name over the whole document, in document
        // order, so prefixed elements are not returned. The same holds for the getters below.
        return doc.getElementsByTagName("input");
    }

    /**
     * Gets a NodeList containing all outputs
     *
     * @return A NodeList of all outputs
     */
    @Override
    public NodeList getOutp() {
        return doc.getElementsByTagName("output");
    }

    /**
     * Gets a NodeList containing all preconditions
     *
     * @return A NodeList of all preconditions
     */
    @Override
    public NodeList getPre() {
        return doc.getElementsByTagName("precondition");
    }

    /**
     * Gets a NodeList containing all postconditions
     *
     * @return A NodeList of all postconditions
     */
    @Override
    public NodeList getPost() {
        return doc.getElementsByTagName("postcondition");
    }

    /**
     * Gets a NodeList containing all causal relations
     *
     * @return A NodeList of all causal relations
     */
    @Override
    public NodeList getCR() {
        return doc.getElementsByTagName("causal");
    }

    /**
     * Gets a NodeList containing all goals
     *
     * @return A NodeList of all goals
     */
    @Override
    public NodeList getGoals() {
        return doc.getElementsByTagName("goal");
    }

    /**
     * Gets a NodeList containing all QoS Profiles
     *
     * @return A NodeList of all QoS Profiles
     */
    @Override
    public NodeList getQoSProfiles() {
        return doc.getElementsByTagName("QoSProfile");
    }

    /**
     * Gets a NodeList of QoS Constraints from a Profile's Node
     *
     * @param profileNode The Profile's DOM Node in the WSSL Document
     * @return A NodeList containing all constraints for a QoSProfile
     */
    @Override
    public NodeList getQoSConstraints(Node profileNode) {
        return profileNode.getChildNodes();
    }

    /**
     * Gets a QoS Constraints' Operator
     *
     * @param constraintNode The QoS Constraint node which must be queried
     * @return The value contained in the operator tag of the constraintNode
     */
    @Override
    public String getQoSOperator(Node constraintNode) {
        // The operator is the node name of the constraint's first child, not its text.
        return constraintNode.getChildNodes().item(0).getNodeName();
    }

    /**
     * Gets a the QoS constraint's attribute name
     *
     * @param constraintNode The QoS Constraint node which must be queried
     * @return The constraint's attribute name
     */
    @Override
    public String getQoSAttribute(Node constraintNode) {
        // Every child of the operator element is cast to Element. The first whose type does not
        // start with "xs" names the attribute. Returns null when all children are xs-typed or
        // there are none.
        NodeList nl = constraintNode.getChildNodes().item(0).getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Element curNode = (Element) nl.item(i);
            String type = curNode.getAttribute("type");
            if (!type.startsWith("xs")) {
                return type;
            }
        }
        return null;
    }

    /**
     * Gets a the QoS constraint's value text
     *
     * @param constraintNode The QoS Constraint node which must be queried
     * @return The constraint's value data
     */
    @Override
    public float getQoSValue(Node constraintNode) {
        NodeList nl = constraintNode.getChildNodes().item(0).getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Element curNode = (Element) nl.item(i);
            String type = curNode.getAttribute("type");
            if (type.startsWith("xs")) {
	        // Text that is not a number throws NumberFormatException.
	        return Float.parseFloat(curNode.getTextContent());
            }
        }
        // 0 is returned when no xs-typed child exists, which cannot be told apart from a stored
        // zero.
        return 0;
    }

    /**
     * Gets the Node containing the Service specification
     *
     * @return The DOM Node for service
     */
    @Override
    public Node getService() {
        // First service element in document order, or null if none, in which case writePre fails
        // on getAttribute.
        return doc.getElementsByTagName("service").item(0);
    }

    /**
     * Writes Prolog preconditions to a file.
     *
     * @param inpList The NodeList of inputs in the WSSL file
     * @param preList The NodeList of preconditions in the WSSL file
     * @param out_num The number of outputs
     * @param fileLocation The location where the preconditions must be written
     * @throws InvalidFormatException
     * @throws java.io.IOException
     */
    @Override
    public void writePre(NodeList inpList, NodeList preList, int out_num, Path fileLocation) throws InvalidFormatException, IOException {
        // preList must hold at least one precondition. The poss head and the closing of action are
        // built only at i == 0, and the final trim expects a trailing ", ".
        String writeOut = "";
        String[] inputs = new String[inpList.getLength()];  // The list of input names

        // Generating action term
        Element inp, service;
        NodeList preds;
        int i, j;
        for (i = 0; i < inpList.getLength(); i++) {
            inp = (Element) inpList.item(i);
            inputs[i] = NameToProlog(inp.getAttribute("name"), 'p');
        }
        service = (Element) getService();
        action = NameToProlog(service.getAttribute("name"), 'a') + "(";

        for (i = 0; i < preList.getLength(); i++) {
            //Attributing a Node to nodeprec
            Node equiv_r = preList.item(i).getFirstChild();
            // If any predicate named acc occurs anywhere in the formula, the formula must be an
            // implies. Only its consequent is written, so the acc antecedent never reaches the
            // Prolog output.
            boolean hasAcc = false;
            Element equiv_rn = (Element) equiv_r;
            preds = equiv_rn.getElementsByTagName("predicate");
            for (j = 0; j < preds.getLength(); j++) {
                Element pred = (Element) preds.item(j);
                if (pred.getAttribute("name").equalsIgnoreCase("acc")) {
                    hasAcc = true;
                    break;
                }
            }
            if (hasAcc) {
                if (!equiv_r.getNodeName().equals("implies")) {
                    throw new InvalidFormatException("acc");
                }
                //Attributing only the sibling node's data
                equiv_r = equiv_r.getFirstChild().getNextSibling();
            }

            // Writing first holds and building action term
            if (i == 0) {
                Element pre = (Element) preList.item(i);
                preds = pre.getElementsByTagName("holds");
                if (preds.getLength() == 0) {
                    throw new InvalidFormatException("holds");
                }
                pre = (Element) preds.item(0);
                // The input state comes from the first holds in the first precondition. Mode 'v'
                // drops the leading character, so "?z0" becomes "Z0".
                String in_state = NameToProlog(pre.getAttribute("state"), 'v');

                // Writing inputs holds formulas
                for (j = 0; j < inputs.length; j++) {
                    writeOut += "holds(hasinput(" + inputs[j] + "), " + in_state + "), ";
                    action += inputs[j] + ", ";
                }
                // Writing out_num outputs to input action
                for (j = 0; j < out_num; j++) {
                    action += "_, ";
                }
                //Remove last comma and space and add closing parentheses
                action = action.substring(0, action.length() - 2) + ")";

                // The head is prefixed after the hasinput goals are collected. Example:
                // "poss(buy(CARD, ITEM, _), Z_IN) :- holds(hasinput(CARD), Z0),
                // holds(hasinput(ITEM), Z0), " followed by each converted formula.
                writeOut = "poss(" + action + ", Z_IN) :- " + writeOut;
            }

            //Writing current formula to file
            writeOut += LogExpToProlog(equiv_r) + ", ";

        }

        //Removing last 2 characters (the comma and space) and closing line
        writeOut = writeOut.substring(0, writeOut.length() - 2) + ".\n";
        // CREATE with APPEND keeps existing content, so clauses accumulate across calls unless the
        // caller empties the file. getBytes uses the platform default charset. The same holds for
        // writePost and writeCR.
        try (OutputStream out = new BufferedOutputStream(
		Files.newOutputStream(fileLocation, StandardOpenOption.CREATE, StandardOpenOption.APPEND))) {
            byte[] data = writeOut.getBytes();
            out.write(data, 0, data.length);
            out.flush();
        }
    }

    /**
     * Writes Prolog postconditions to a file.
     *
     * @param outpList The NodeList of outputs in the WSSL file
     * @param postList The NodeList of postconditions in the WSSL file
     * @param fileLocation The location where the postconditions must be
     * written
     * @throws InvalidFormatException
     * @throws java.io.IOException
     */
    
    @Override
    public void writePost(NodeList outpList, NodeList postList, Path fileLocation) throws InvalidFormatException, IOException {
        String writeOut = "";
        // The body of the ab_state_update clause
        String clauseAb = "";
        String[] outputs = new String[outpList.getLength()];  // The list of output names

        // Generating body's L.H.S and making it use the action
        Element outp;
        for (int i = 0; i < outpList.getLength(); i++) {
            outp = (Element) outpList.item(i);
            outputs[i] = NameToProlog(outp.getAttribute("name"), 'p');
            //Replace the term "_" with corresponding output
            action = action.replaceFirst("\\b_\\b", outputs[i]);
        }

        // Get R.H.S. and separate disjuncts
        ArrayList<Node> disjuncts;  // Disjuncts of the postcondition formula
        // Slot 0 is the new state S2, 1 the added fluents HS2, 2 the removed fluents S2H, and 3
        // the old state S1. Slots 0 and 3 start null and print as "null" if the first
        // postcondition yields no normal update.
        String[] state_update, glob_state_update = {null, "", "", null};  // Keeps new state, update conditions, and old state
        String[] res;  // Stores the results of StateRHSToProlog
        String res_delta;  // The value of delta in a disjunct
        String glob_delta = null;  // Keeps final delta
        Node disjunct, rhs, rhs_child;
        NodeList orList;
        // Fixed by the first postcondition, where the last disjunct wins. A ramification in any
        // later postcondition, or any later postcondition after a ramifying first one, throws
        // "ramify2".
        Boolean glob_isRamify = false;  // Whether the first postcondition is a ramification

        // For each postcondition
        for (int i = 0; i < postList.getLength(); i++) {
            rhs = postList.item(i).getFirstChild();

            // Generating list of disjuncts
            disjuncts = new ArrayList<>();
            if (rhs.getNodeName().equals("or")) {
                orList = rhs.getChildNodes();
                for (int k = 0; k < orList.getLength(); k++) {
                    disjuncts.add(orList.item(k));
                }
            } else {
                disjuncts.add(rhs);
            }
            // For each and
            boolean isRamify, isNormal;
            state_update = new String[4];

            // Get the state_update atom parts for the current WSS postcondition, 
            // making a list of tuples state_update(NewState, Action, Update).
            for (int k = 0; k < disjuncts.size(); k++) {
                disjunct = disjuncts.get(k);   // Or
                if (!disjunct.getNodeName().equals("exists")) {
                    throw new InvalidFormatException("exists");
                }
                isNormal = false;
                isRamify = false;
                res_delta = null;
                rhs_child = disjunct.getChildNodes().item(1);  // Body of exists

                switch (rhs_child.getNodeName()) {
                    // Conjunction
                    case "and":  // State-free conjunction
                        res = StateRHSToProlog(rhs_child);
                        System.arraycopy(res, 0, state_update, 0, 4);
                        res_delta = res[4];  // Delta (if exists)
                        isRamify = Boolean.parseBoolean(res[5]);
                        isNormal = Boolean.parseBoolean(res[6]);
                        if (isRamify) {
                            if (i > 0) {
                                throw new InvalidFormatException("ramify2");
                            }
                        } else {
                            if (i > 0 && glob_isRamify) {
                                throw new InvalidFormatException("ramify2");
                            }
                        }
                        break;
                    // Ramification case
                    case "ramify":
                        // Only the first postcondition may be a ramification
                        if (i > 0) {
                            throw new InvalidFormatException("ramify2");
                        } else {
                            state_update = StateUpdateToProlog(rhs_child);
                            isNormal = true;
                            isRamify = true;
                        }
                        break;
                    // Unique update case
                    case "equal":
                        if (i > 0 && glob_isRamify) {
                            throw new InvalidFormatException("ramify2");
                        } else {
                            state_update = StateUpdateToProlog(rhs_child);
                            isNormal = true;
                        }
                        break;
                    default:
                        throw new InvalidFormatException("no-rhs");
                }
                // Designating global ramification flag
                if (i == 0) {
                    glob_isRamify = isRamify;
                }
                // Collecting deltas
                if (res_delta != null) {
                    if (glob_delta != null) {
                        glob_delta += ", " + res_delta;
                    } else {
                        glob_delta = res_delta;
                    }
                }
                // Generating state_update's body (except that disjuncts don't directly have state)
                if (isNormal) {  // Normal state_update(StateOld, Action, StateNew) :- body
                    // The first postcondition supplies both states and both lists. Later
                    // postconditions only extend lists 1 and 2 with what they add and remove.
                    // Their states are not compared with the first.
                    if (i == 0) {
                        System.arraycopy(state_update, 0, glob_state_update, 0, 4);
                    } else {
                        if (!state_update[1].equals("")) {
                            glob_state_update[1] += (glob_state_update[1].equals("") ? "" : ", ") + state_update[1];
                        }
                        if (!state_update[2].equals("")) {
                            glob_state_update[2] += (glob_state_update[2].equals("") ? "" : ", ") + state_update[2];
                        }
                    }
                } else {  // Disjuncts pointing to ab_state_update
                    // Writing clause disjunction and delta immediately
                    if (!clauseAb.equals("")) {
                        clauseAb += ";\n";
                    }
                    if (res_delta != null) {
                        clauseAb += res_delta + ", ";
                    }
                    //Generating ripples
                    if (isRamify) {
                        clauseAb += "ramify(";
                    } else {
                        clauseAb += "update(";
                    }
                    clauseAb += state_update[0] + ", [" + state_update[1]
                            + "], [" + state_update[2] + "], " + state_update[3] + ")";
                }
            }
        }

        // Writing update conditions
        writeOut += "state_update(" + glob_state_update[0] + ", "
                + action + ", " + glob_state_update[3] + ") :- ";
        //Writing Delta to file
        if (glob_delta != null) {
            // glob_delta gathers the deltas of every disjunct of every postcondition, including
            // those also written into ab_state_update.
            writeOut += glob_delta + ", ";
        }
        //Writing Ramify flag to file
        if (glob_isRamify) {
            writeOut += "ramify(";
        } else {
            writeOut += "update(";
        }
        // Example result: "state_update(Z2, buy(CARD, ITEM, RECEIPT), Z1) :- update(Z2, [f,
        // hasoutput(RECEIPT)], [g], Z1)." with f and g standing for the converted fluent terms.
        writeOut += glob_state_update[0] + ", [" + glob_state_update[1];
        // Adding a comma before outputs, unless there are no updates
        if (!glob_state_update[1].equals("")) {
            writeOut += ", ";
        }
        // Writing outputs to the update
        for (int i = 0; i < outputs.length; i++) {
            writeOut += "hasoutput(" + outputs[i] + "), ";
        }
        if (writeOut.endsWith(", ")) {
            writeOut = writeOut.substring(0, writeOut.length() - 2);  // Removing comma and space
        }
        writeOut += "], ["
                + glob_state_update[2] + "], "
                + glob_state_update[3] + ").\n";

        // Writing Ramifications in ab_state_update
        if (!clauseAb.equals("")) {
            writeOut += "ab_state_update(" + glob_state_update[0] + ", "
                    + action + ", " + glob_state_update[3] + ") :- "
                    + clauseAb + ".\n";
        }

        // Writing everything to file
        try (OutputStream out = new BufferedOutputStream(
                Files.newOutputStream(fileLocation, StandardOpenOption.CREATE, StandardOpenOption.APPEND))) {
            byte[] data = writeOut.getBytes();
            out.write(data, 0, data.length);
            out.flush();
        }
    }

    /**
     * Writes Causal Relations to Prolog
     *
     * @param crList The NodeList of Causal Relations
     * @param fileLocation The Path where the file must be written
     * @throws InvalidFormatException
     * @throws java.io.IOException
     */
    @Override
    public void writeCR(NodeList crList, Path fileLocation) throws InvalidFormatException, IOException {
        String writeOut = "";
        Node gamma, causes;
        for (int i = 0; i < crList.getLength(); i++) {
            // Check if causal relations fit assumption: that they shall be a single
            // causes with 6 arguments
            checkCR(crList.item(i));
            // checkCR has confirmed that gamma is followed by a causes predicate. The clause is
            // written with causes as head, e.g. "causes(a1, ..., a5) :- gamma.".
            gamma = crList.item(i).getFirstChild().getFirstChild();
            causes = gamma.getNextSibling();
            writeOut = writeOut + LogExpToProlog(causes) + " :- " + LogExpToProlog(gamma) + ".\n";
        }
        try (OutputStream out = new BufferedOutputStream(
                Files.newOutputStream(fileLocation, StandardOpenOption.CREATE, StandardOpenOption.APPEND))) {
            byte[] data = writeOut.getBytes();
            out.write(data, 0, data.length);
            out.flush();
        }
    }

    /**
     * Writes Goals to Prolog
     *
     * @param goalList The NodeList of Goals
     * @return a string containing the query goals
     * @throws InvalidFormatException
     */
    @Override
    public String writeGoals(NodeList goalList) throws InvalidFormatException {
        String goals = "";
        // Each goal is appended to the query.
        for (int i = 0; i < goalList.getLength(); i++) {
            if (i > 0) {
                goals += ", ";
            }
            // Each goal's formula is its first child, and the query ends with ".". An empty list
            // yields just ".".
            goals += LogExpToProlog(goalList.item(i).getFirstChild());
        }
        return goals + ".";
    }

    @Override
    public CompoundTerm[] writeGoalsCT(NodeList goalList) throws InvalidFormatException {

        // One term per goal, in document order, so entries line up with goalList indices.
        CompoundTerm[] compterms = new CompoundTerm[goalList.getLength()];

        // Each goal is converted to a CompoundTerm.
        for (int i = 0; i < goalList.getLength(); i++) {
            compterms[i] = LogExpToCompoundTerm(goalList.item(i).getFirstChild());
        }

        return compterms;
    }

    /**
     * Builds ECLiPSe terms only for predicate, holds, true, false, and, or; any other tag, such as
     * not or implies, gives null. Variable names are not placed in the terms: they are appended to
     * variables in traversal order and their argument slots are left null.
     */
    public CompoundTerm LogExpToCompoundTerm(Node le) throws InvalidFormatException {
        try {
            CompoundTerm compterms[];
            CompoundTerm compterm;
            if (le == null) {
                throw new InvalidFormatException("le");
            }
            String type = le.getNodeName();
            Element predicate, holds;
            NodeList operands, terms;
            int children;

            switch (type) {
                case "predicate":
                    predicate = (Element) le;
                    String name = predicate.getAttribute("name");
                    // We don't convert the first letter to lowercase if
                    // this is a meta-predicate (or the fixed initial state)
                    if (name.equalsIgnoreCase("poss")
                            || name.equalsIgnoreCase("causes")
                            || name.equalsIgnoreCase("acc")
                            || name.equalsIgnoreCase("init")
                            || name.equalsIgnoreCase("state_update")) {
                    } else {
                        name = NameToProlog(name, 'a');
                    }
                    terms = predicate.getChildNodes();
                    children = terms.getLength();
                    if (name.equalsIgnoreCase("causes")) {
                        children = children - 1;
                    }
                    // Sized to all children, so for causes the last slot stays null.
                    compterms = new CompoundTerm[terms.getLength()];
                    for (int i = 0; i < children; i++) {
                        compterms[i] = TermToCompoundTerm(terms.item(i));
                    }
                    compterm = new CompoundTermImpl(name, compterms);
                    return compterm;
                case "holds":
                    holds = (Element) le;
                    variables.add(NameToProlog(holds.getAttribute("state"), 'v'));
                    // The state name goes to variables, not into the term, whose second argument
                    // is null.
                    compterm = new CompoundTermImpl("holds", TermToProlog(le.getFirstChild()), null);
                    return compterm;
                case "true":
                    return new Atom("true");
                case "false":
                    return new Atom("false");
                case ("and"):
                    operands = le.getChildNodes();
                    compterms = new CompoundTerm[operands.getLength()];
                    for (int i = 0; i < operands.getLength(); i++) {
                        compterms[i] = LogExpToCompoundTerm(operands.item(i));
                    }
                    compterm = new CompoundTermImpl(",", compterms);
                    return compterm;
                case "or":
                    operands = le.getChildNodes();
                    compterms = new CompoundTerm[operands.getLength()];
                    for (int i = 0; i < operands.getLength(); i++) {
                        compterms[i] = LogExpToCompoundTerm(operands.item(i));
                    }
                    compterm = new CompoundTermImpl(";", compterms);
                    return compterm;
                default:
                    return null;
            }
        } catch (InvalidFormatException ex) {
            throw ex;
        }
    }

    public CompoundTerm TermToCompoundTerm(Node le) throws InvalidFormatException {
        try {
            CompoundTerm compterms[];
            CompoundTerm compterm;
            if (le == null) {
                throw new InvalidFormatException("te");
            }
            Element varterm, term;
            NodeList terms;

            term = (Element) le;
            // If this term is just a variable, returns it
            if (term.getNodeName().equals("var")) {
                if (term.hasAttribute("value")) //If a constant
                {
                    compterm = new Atom(NameToProlog(term.getAttribute("value"), 'l'));
                    return compterm;
                } else if (term.hasAttribute("name")) //If it is a variable instead.
                {
                    // The name is recorded in traversal order so getVariable can map positions
                    // back to names; the slot gets null.
                    variables.add(NameToProlog(term.getAttribute("name"), 'v'));
                    return null;
                } else //There is a format error
                {
                    throw new InvalidFormatException("var");
                }
            } else { // If it is not, it is an action, or individual
                String type = term.getAttribute("type");
                String name;
                if (type.startsWith("xs:")) {
                    return new Atom(le.getFirstChild().getTextContent());
                } else {
                    //Dealing with inputs and outputs type terms, including available_input(name,x,y,z)
                    if (type.equals("HasInput") || type.equals("HasOutput")) {
                        name = type.toLowerCase();
                        varterm = (Element) le;
                        terms = varterm.getChildNodes();
                        compterms = new CompoundTerm[terms.getLength()];
                        for (int i = 0; i < terms.getLength(); i++) {
                            compterms[i] = TermToCompoundTerm(terms.item(i));

                        }
                        compterm = new CompoundTermImpl(name, compterms);
                        return compterm;
                    } else //Translating any other term to a CompoundTerm
                    {
                        name = NameToProlog(term.getAttribute("type"), 'a');
                        varterm = (Element) le;
                        terms = varterm.getChildNodes();
                        int j = 0;
                        // Children whose node name starts with "#" (text, comments) are skipped.
                        // They are counted first so the array has no gaps.
                        for (int i = 0; i < terms.getLength(); i++) {
                            //we want to discard comments
                            if (!terms.item(i).getNodeName().startsWith("#")) {
                                j++;
                            }
                        }
                        compterms = new CompoundTerm[j];
                        j = 0;
                        for (int i = 0; i < terms.getLength(); i++) {
                            //we want to discard comments
                            if (!terms.item(i).getNodeName().startsWith("#")) {
                                compterms[j++] = TermToCompoundTerm(terms.item(i));
                            }
                        }
                        compterm = new CompoundTermImpl(name, compterms);

                        return compterm;
                    }
                }
            }

        } catch (InvalidFormatException ex) {
            throw ex;
        }
    }

    /**
     * Converts a LogicalExpression to Prolog, returning it as a String
     *
     * @param le The LogicalExpression to be converted
     * @return A String with the Logical Expression translated to Prolog
     * @throws InvalidFormatException
     */
    public String LogExpToProlog(Node le) throws InvalidFormatException {
        try {
            if (le == null) {
                throw new InvalidFormatException("le");
            }
            String writeOut = "";
            String type = le.getNodeName();
            Element predicate, term, holds;
            NodeList operands, terms;
            int children;

            switch (type) {
                case "predicate":
                    predicate = (Element) le;
                    String name = predicate.getAttribute("name");
                    // We don't convert the first letter to lowercase if
                    // this is a meta-predicate (or the fixed initial state)
                    if (name.equalsIgnoreCase("poss")
                            || name.equalsIgnoreCase("causes")
                            || name.equalsIgnoreCase("acc")
                            || name.equalsIgnoreCase("init")
                            || name.equalsIgnoreCase("state_update")) {
                        writeOut += name + "(";
                    } else {
                        writeOut += NameToProlog(name, 'a') + "(";
                    }
                    terms = predicate.getChildNodes();
                    children = terms.getLength();
                    // causes drops its last child, so the six-child causes required by checkCR
                    // prints five arguments.
                    if (name.equalsIgnoreCase("causes")) {
                        children = children - 1;
                    }
                    for (int i = 0; i < children; i++) {
                        if (i > 0) {
                            writeOut += ", ";
                        }
                        writeOut += TermToProlog(terms.item(i));
                    }
                    writeOut += ")";
                    return writeOut;
                case "not":
                    writeOut += "not(" + LogExpToProlog(le.getFirstChild()) + ")";
                    return writeOut;
                case "implies": {
                    Node left = le.getFirstChild();
                    // Written as "A-> B". equivalent writes both directions joined by a comma.
                    writeOut += LogExpToProlog(left) + "-> " + LogExpToProlog(left.getNextSibling());
                    return writeOut;
                }
                case "equivalent":
                    Node left_n = le.getFirstChild();
                    String left = LogExpToProlog(left_n);
                    String right = LogExpToProlog(left_n.getNextSibling());
                    writeOut += left + "-> " + right + ", "
                            + right + "-> " + left;
                    return writeOut;
                case "equal":
                    Node var = le.getFirstChild();
                    term = (Element) var;
                    String tp = term.getAttribute("type");
                    // A State-typed left side is written as the state_update call from
                    // TermToProlog, which reads the right side itself. Any other equal becomes
                    // Prolog arithmetic "X is Y".
                    if (tp.equals("State")) {
                        return TermToProlog(var);
                    } else {
                        writeOut += TermToProlog(var)
                                + " is " + TermToProlog(var.getNextSibling());
                    }
                    return writeOut;
                case "holds":
                    holds = (Element) le;
                    writeOut += "holds(" + TermToProlog(le.getFirstChild());
                    writeOut += ", " + NameToProlog(holds.getAttribute("state"), 'v')
                            + ")";
                    return writeOut;
                case "true":
                    return "true";
                case "false":
                    return "false";
                case ("and"):
                    operands = le.getChildNodes();
                    for (int i = 0; i < operands.getLength(); i++) {
                        if (i > 0) {
                            writeOut += ", ";
                        }
                        writeOut += LogExpToProlog(operands.item(i));
                    }
                    return writeOut;
                case "or":
                    operands = le.getChildNodes();
                    for (int i = 0; i < operands.getLength(); i++) {
                        if (i > 0) {
                            writeOut += "; ";
                        }
                        writeOut += LogExpToProlog(operands.item(i));
                    }
                    return writeOut;
            }
        } catch (InvalidFormatException ex) {
            throw ex;
        }
        // Tags not handled above, such as forall or exists, are refused.
        throw new InvalidFormatException("");
    }

    /**
     * Converts a term to Prolog, returning it as a String
     *
     * @param le The TERM to be converted
     * @return A String with the term translated to Prolog
     * @throws InvalidFormatException
     */
    public String TermToProlog(Node le) throws InvalidFormatException {
        try {
            if (le == null) {
                throw new InvalidFormatException("te");
            }
            String writeOut = "";
            Element varterm, term;
            NodeList terms;

            term = (Element) le;
            // If this term is just a variable, returns it name
            if (term.getNodeName().equals("var")) {
                if (term.hasAttribute("value")) //If a constant
                {
                    return NameToProlog(term.getAttribute("value"), 'l');
                } else if (term.hasAttribute("name")) //If it is a variable instead.
                {
                    return NameToProlog(term.getAttribute("name"), 'v');
                } else //There is a format error
                {
                    throw new InvalidFormatException("var");
                }
            } else { // If it is not, it is an action, or individual
                String type = term.getAttribute("type");
                String name;
                if (term.getNodeName().equals("empty")) //Empty State
                {
                    return writeOut;
                }
                if (type.equals("State")) {
                    //Trying to find occurrences of equal in state_update text
                    varterm = (Element) le;
                    // The State term must contain at least five descendant term elements. Item 4
                    // becomes the first argument, item 1 the second, and the equal's right side
                    // the third. With fewer, item returns null and "te" is thrown.
                    terms = varterm.getElementsByTagName("term");
                    writeOut += "state_update(" + TermToProlog(terms.item(4)) + ", "
                            + TermToProlog(terms.item(1)) + ", "
                            + TermToProlog(term.getNextSibling()) + ")";
                    return writeOut;
                } else if (term.getNodeName().equals("minus")) {

                    throw new InvalidFormatException("minus");
                } else if (term.getNodeName().equals("plus")) {
                    // plus becomes a Prolog list cons with the var as tail on either side. Both
                    // plus(var ?z, f) and plus(f, var ?z) give "[f|Z]".
                    Element left = (Element) le.getFirstChild();
                    if (left.getNodeName().equals("var")) {
                        writeOut += "[" + TermToProlog(left.getNextSibling()) + "|" + TermToProlog(left) + "]";
                    } else {
                        writeOut += "[" + TermToProlog(left) + "|" + TermToProlog(left.getNextSibling()) + "]";
                    }
                    return writeOut;

                } else if (term.getNodeName().equals("circ")) {
                    // circ prints its members comma-separated, without brackets.
                    NodeList fluents = le.getChildNodes();
                    for (int i = 0; i < fluents.getLength(); i++) {
                        if (i > 0) {
                            writeOut += ", ";
                        }
                        writeOut = writeOut + TermToProlog(fluents.item(i));
                    }

                    return writeOut;
                } else if (type.startsWith("xs:")) {
                    return le.getFirstChild().getTextContent();
                } //Dealing with inputs and outputs type terms, including available_input(name,x,y,z)
                else if (type.equals("HasInput") || type.equals("HasOutput")) {
                    writeOut += type.toLowerCase() + "(";
                    varterm = (Element) le;
                    terms = varterm.getChildNodes();
                    for (int i = 0; i < terms.getLength(); i++) {
                        if (i > 0) {
                            writeOut += ", ";
                        }
                        writeOut += TermToProlog(terms.item(i));
                    }
                    writeOut += ")";
                    return writeOut;
                } //Translating any other term to Prolog
                else {
                    name = NameToProlog(term.getAttribute("type"), 'a');
                    writeOut += name + "(";
                    varterm = (Element) le;
                    terms = varterm.getChildNodes();
                    for (int i = 0; i < terms.getLength(); i++) {
                        //we want to discard comments
                        if (!terms.item(i).getNodeName().startsWith("#")) {
                            writeOut += TermToProlog(terms.item(i)) + ", ";
                        }
                    }
                    // At least one child not named "#..." is needed, because the trim expects a
                    // trailing ", ".
                    writeOut = writeOut.substring(0, writeOut.length() - 2) + ")";
                    return writeOut;
                }
            }

        } catch (InvalidFormatException ex) {
            throw ex;
        }
    }

    /**
     * Converts a Postcondition's State-free RHS, returning a String tuple with
     * the Basic State Update and Delta.
     *
     * @param le The LogicalExpression to be converted
     * @return A String[] tuple, containing:
     * {(State,Input,Output,State)(...),Delta}
     * @throws InvalidFormatException
     */
    public String[] StateRHSToProlog(Node le) throws InvalidFormatException {
        Node operoperand;
        Element operand;
        Element pred;
        NodeList preds;
        NodeList operands = le.getChildNodes();
        // ret = {state_update[4], delta, ramify, normal}
        String[] ret = {"", "", "", "", null, "false", "false"};
        boolean parsedStates = false;

        try {
            // For each Element (su, ramify or other)
            for (int i = 0; i < operands.getLength(); i++) {
                // Get state update atoms and concatenating them into state_update
                String name = operands.item(i).getNodeName();
                if (name.equals("equal") || name.equals("ramify")) {
                    String[] su_ret = StateUpdateToProlog(operands.item(i));
                    // First pass assigns atoms, other concatenate commas
                    if (parsedStates == false) {
                        // Avoids assigning two parameters separately
                        System.arraycopy(su_ret, 0, ret, 0, 4);
                        parsedStates = true;
                    } else {
                        // Later state updates only extend HS2 and S2H; their states are not used.
                        if (!su_ret[1].equals("")) {
                            ret[1] += (ret[1].equals("") ? "" : ", ") + su_ret[1];  // HS2
                        }
                        if (!su_ret[2].equals("")) {
                            ret[2] += (ret[2].equals("") ? "" : ", ") + su_ret[2];  // S2H
                        }
                    }
                    // A ramification anywhere in the conjunction sets the ramify flag
                    if (Boolean.parseBoolean(su_ret[4])) {
                        ret[5] = "true";
                    }
                } else {
                    operand = (Element) operands.item(i);  // And
                    // Check for Acc to define whether the action is normal. If it's not,
                    // we'll place the update condition in a separate formula
                    boolean hasAcc = false;
                    preds = operand.getElementsByTagName("predicate");
                    // In principle, there can't be any operands different from
                    // predicates, state updates and acc==>pre
                    for (int j = 0; j < preds.getLength(); j++) {
                        pred = (Element) preds.item(j);
                        if (pred.getAttribute("name").equalsIgnoreCase("acc")) {
                            hasAcc = true;
                            break;
                        }
                    }
                    // Every non-state operand overwrites ret[6], so the last one decides. An
                    // operand without acc joins delta and marks the update normal. One with acc
                    // marks it normal only when it is a forall whose second child is
                    // not(acc(...)).
                    if (!hasAcc) {  // No acc, the operand is added to delta
                        if (ret[4] == null) {
                            ret[4] = LogExpToProlog(operands.item(i));
                        } else {
                            ret[4] += ", " + LogExpToProlog(operands.item(i));

                        }
                        ret[6] = "true";
                    } // Otherwise we look for a negated acc inside a forall
                    else if (operand.getNodeName().equals("forall")) {
                        operoperand = operand.getFirstChild().getNextSibling();
                        if (operoperand.getNodeName().equals("not")) {
                            operoperand = operoperand.getFirstChild();
                            if (operoperand.getNodeName().equals("predicate")) {
                                pred = (Element) operoperand;
                                if (pred.getAttribute("name").equalsIgnoreCase("acc")) {
                                    ret[6] = "true";
                                } else {
                                    ret[6] = "false";
                                }
                            } else {
                                ret[6] = "false";
                            }
                        } else {
                            ret[6] = "false";
                        }
                    } else {
                        ret[6] = "false";
                    }
                }
            }
        } catch (InvalidFormatException ex) {
            throw ex;
        }
        return ret;
    }

    /**
     * Converts a State_Update formula, returning a String vector with the Basic
     * State Update's parameters
     *
     * @param su The LogicalExpression to be converted
     * @return A String[] containing: {NewState,Input,Output,OldState,isRamify}
     * @throws InvalidFormatException
     */
    public String[] StateUpdateToProlog(Node su) throws InvalidFormatException {
        // Stores ret[4] = isRamify
        String[] ret = {"", "", "", "", "false"};
        Element state, term;
        NodeList terms;
        Node update_formula, state_formula;

        try {
            // It can be one of three things:
            // 1. A ramification, we break IF and simply return the term
            // 2. A unique state update
            // 3. A chain of state updates
            switch (su.getNodeName()) {
                // Ramification case
                case "ramify":
                    // Children map by position onto {S2, HS2, S2H, S1}. A fifth child overwrites
                    // this flag, and a sixth throws ArrayIndexOutOfBoundsException.
                    ret[4] = "true";
                    terms = su.getChildNodes();
                    for (int j = 0; j < terms.getLength(); j++) {
                        ret[j] = TermToProlog(terms.item(j));
                    }
                    return ret;
                // Unique update case
                case "equal":
                    Node update_left = su.getFirstChild();
                    Node update_right = update_left.getNextSibling();
                    // Update formula is on the right
                    if (update_right.getNodeName().equals("minus")
                            || update_right.getNodeName().equals("plus")) {
                        update_formula = update_right;
                        state_formula = update_left;
                    } // Update formula is on the left
                    else if (update_left.getNodeName().equals("minus")
                            || update_left.getNodeName().equals("plus")) {
                        update_formula = update_left;
                        state_formula = update_right;
                    } // We have either a wrong update or simply an identity 
                    else if (update_left.getNodeName().equals("var")
                            && update_right.getNodeName().equals("var")) {
                        update_formula = null;
                        state_formula = update_left;
                    } else {
                        throw new InvalidFormatException("wrong-rhs");
                    }
                    // We try to build S1 or a '' atom. If we fail, we found a wrong-rhs
                    if (state_formula.getNodeName().equals("var")) {
                        state = (Element) state_formula;
                        ret[3] = NameToProlog(state.getAttribute("name"), 'v');  // S1
                        // Trivial case of an identity ('' state update)
                        if (update_formula == null) {
                            ret[0] = NameToProlog(((Element) update_right).getAttribute("name"), 'v');  // S2
                            ret[1] = "";  // HS2
                            ret[2] = "";  // S2H
                            break;
                        }
                    } else {
                        throw new InvalidFormatException("wrong-rhs");
                    }
                    // Get HS2 and S2H formulas' atoms
                    switch (update_formula.getNodeName()) {
                        case "minus":
                            Element minuend = (Element) update_formula.getFirstChild();  // For X-Y, X
                            switch (minuend.getNodeName()) {
                                case "var":
                                    ret[0] = NameToProlog(minuend.getAttribute("name"), 'v');  // S2
                                    ret[2] = TermToProlog(minuend.getNextSibling());  // S2H
                                    break;
                                case "plus":
                                    term = (Element) minuend.getFirstChild();
                                    if (term.getNodeName().equals("var")) {
                                        ret[0] = NameToProlog(term.getAttribute("name"), 'v');   // S2
                                        ret[1] = TermToProlog(term.getNextSibling());  // HS2
                                    } else {
                                        ret[1] = TermToProlog(term);  // HS2
                                        term = (Element) term.getNextSibling();
                                        ret[0] = NameToProlog(term.getAttribute("name"), 'v');   // S2
                                    }
                                    ret[2] = TermToProlog(minuend.getNextSibling());  // S2H
                                    break;
                                default:
                                    throw new InvalidFormatException("wrong-rhs");
                            }
                            break;
                        case "plus":
                            // The first operand decides where the state variable is
                            term = (Element) update_formula.getFirstChild();
                            switch (term.getNodeName()) {
                                case "var":
                                    ret[0] = NameToProlog(term.getAttribute("name"), 'v');   // S2
                                    ret[1] = TermToProlog(term.getNextSibling());  // HS2
                                    break;
                                // With a term first, the second operand must be minus(var,
                                // removed) or a plain var.
                                case "term":
                                    ret[1] = TermToProlog(term);
                                    term = (Element) term.getNextSibling();
                                    switch (term.getNodeName()) {
                                        case "minus":
                                            term = (Element) term.getFirstChild();
                                            ret[0] = NameToProlog(term.getAttribute("name"), 'v');   // S2
                                            ret[2] = TermToProlog(term.getNextSibling());  // S2H
                                            break;
                                        case "var":
                                            ret[0] = NameToProlog(term.getAttribute("name"), 'v');   // S2
                                            break;
                                        default:
                                            throw new InvalidFormatException("wrong-rhs");
                                    }
                                    break;
                                case "minus":
                                    minuend = (Element) term.getFirstChild();
                                    if (minuend.getNodeName().equals("var")) {
                                        ret[0] = NameToProlog(minuend.getAttribute("name"), 'v');  // S2
                                        ret[1] = TermToProlog(term.getNextSibling());  // HS2
                                        ret[2] = TermToProlog(minuend.getNextSibling());  // S2H
                                        break;
                                    } else {
                                        throw new InvalidFormatException("wrong-rhs");
                                    }
                                default:
                                    throw new InvalidFormatException("wrong-rhs");
                            }
                            break;
                        default:
                            throw new InvalidFormatException("wrong-rhs");
                    }
                    break;
                default:
                    throw new InvalidFormatException("wrong-rhs");
            }
        } catch (InvalidFormatException ex) {
            throw ex;
        }
        return ret;
    }

    /**
     * Verifies if a Causal Relation complies with assumptions for a
     * postcondition.
     *
     * @param cr The LogicalExpression defining the causal relation to be tested
     * @throws InvalidFormatException
     */
    public void checkCR(Node cr) throws InvalidFormatException {
        // Expected shape is relation, then wrapper, then gamma followed by a causes predicate with
        // exactly six child nodes. Any other shape throws "pred-cr" or "sixpred-cr".
        if (cr.getFirstChild() == null
                || cr.getFirstChild().getFirstChild() == null
                || (cr.getFirstChild().getFirstChild().getNextSibling() == null)
                || !cr.getFirstChild().getFirstChild().getNextSibling().getNodeName().equals("predicate")) {
            throw new InvalidFormatException("pred-cr");
        } else {
            Element pred = (Element) cr.getFirstChild().getFirstChild().getNextSibling();
            if (!pred.getAttribute("name").equalsIgnoreCase("causes")) {
                throw new InvalidFormatException("pred-cr");
            } else if (pred.getChildNodes().getLength() != 6) {
                throw new InvalidFormatException("sixpred-cr");
            }
        }
    }

    /**
     * Standardizes any name present in WSSL to Prolog lowercase and removes IRI
     * from names,
     * or passes any name as uppercase for variables.
     *
     * @param name The string with the originally encoded IRI
     * @param mode If mode='v', the string will be transformed to uppercase,
     * if mode='a' or 'p', the IRI fragment is returned in lowercase or uppercase
     * @return A string encoded to prolog, or the name unchanged for any other mode
     * @throws InvalidFormatException
     */
    public String NameToProlog(String name, char mode) throws InvalidFormatException {
        // Error case
        if (name == null || name.equals("")) {
            throw new InvalidFormatException("iriv");
        } // Analyzing the different cases
        else {
            // 'a' gives the raw IRI fragment in lowercase and 'p' in uppercase, e.g. an IRI ending
            // "#Buy" gives "buy" or "BUY". hasViolation(false) ignores warnings. A valid IRI with
            // no fragment throws "irif".
            if (mode == 'a' || mode == 'p') {
                // create IRI
                IRIFactoryImpl IRIFactory = new IRIFactoryImpl();
                IRI nameIRI = IRIFactory.create(name);
                if (nameIRI.hasViolation(false)) {
                    // If iri has violations, we throw an exception
                    throw new InvalidFormatException("iri");
                } else if (nameIRI.getRawFragment() == null) {
                    // If this wss has an IRI without a fragment, we also throw an exception
                    throw new InvalidFormatException("irif");
                }
                // Returning the fragment
                if (mode == 'a') {
                    return nameIRI.getRawFragment().toLowerCase();
                } else {
                    return nameIRI.getRawFragment().toUpperCase();
                }
            } else if (mode == 'v') {
                // Removes the first character and makes variable uppercase
                return name.substring(1).toUpperCase();
            } else {
                // Other modes, such as 'l' for constants, return the name unchanged.
                return name;
            }
        }
    }

    public String getVariable(int position) {
        // position must be below getSize(). Nothing in this class clears variables, so names
        // accumulate across conversions and may repeat.
        return variables.get(position);
    }

    public int getSize() {
        return variables.size();
    }
}
