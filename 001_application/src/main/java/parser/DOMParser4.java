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

/**
 * Class used for translating <em>WSSL</em> descriptions into <em>Golog</em>
 * programs. A DOM parser is used to convert first the <em>WSSL</em> file into
 * an <em>XML</em> structure and then convert its content into <em>Golog</em>
 * program by traversing the <em>XML</em> structure nodes by nodes.
 */
public class DOMParser4 implements Parser{
    /**
     * The Document we generate that represents the data in the input file.
     */
	private Document doc;
    /**
     * The name of the service.
     */
	private String action;
    /**
     * Array of the variables names that are used in the clause currently written
     */
    private ArrayList<String> variables = new ArrayList<>();
	/**
     * Here we parse a given file and store the generated structure in
     * {@code this.doc}. The file will be parsed with a pattern parser based on
     * the implemented schema. The schema is used to validate the input.
     * @param wsslfile URL of the <em>WSSL</em> description.
     * @param schemafile URL of the <em>WSSL</em> XSD.
     * @return {@code true} if the parsing was successful, {@code false}
     * otherwise (actually never returns false).
     */
	@Override
	public boolean parse(URL wsslfile, URL schemafile) throws ParserConfigurationException, SAXException, IOException
	{
		SchemaFactory xsFact = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI); 
		Schema schema=xsFact.newSchema(schemafile);
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setSchema(schema);
		// Several traversals below step over text nodes themselves and others assume a fixed node
		// layout, so the document's whitespace affects their results.
		dbf.setIgnoringElementContentWhitespace(true);
		// do not resolve external entities or DTDs of the parsed document
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        doc = null;
        DocumentBuilder db = dbf.newDocumentBuilder();
        // The URL is passed as a string system id, so relative references in the document resolve
        // against it.
        doc = db.parse(wsslfile.toString());
        
        // The builder reports schema errors through its error handler, which by default does not
        // stop the parse. This Validator has no handler set, so its first error throws
        // SAXException.
        Validator validator=schema.newValidator();
        validator.validate(new DOMSource(doc));

        // Failure is reported only by exception; this never returns false.
        return true;
	}
	
	/**
     * Return a list of description of the service's input parameters.
     * @return an instance of NodeList which holds the <em>XML</em>
     * structure of the parameters of the service.
     */
	@Override
	public NodeList getInp() 
	{
		// getElementsByTagName compares qualified names, so only unprefixed input elements match,
		// at any depth. parse must have run first; doc is null otherwise.
		return (doc.getElementsByTagName("input"));
	}
	
	/**
     * Return a list of description of the service's output parameters.
     * @return an instance of NodeList which holds the <em>XML</em>
     * structure of the parameters of the service.
     */
	@Override
	public NodeList getOutp() 
	{
		return (doc.getElementsByTagName("output"));
	}
	
	/**
     * Return a list of description of the service's preconditions.
     * @return an instance of NodeList which holds the <em>XML</em>
     * structure of the preconditions of the service.
     */
	@Override
	public NodeList getPre() 
	{
		return (doc.getElementsByTagName("precondition"));
	}
	
	/**
     * Return a list of description of the service's postconditions.
     * @return an instance of NodeList which holds the <em>XML</em>
     * structure of the postconditions of the service.
     */
	@Override
	public NodeList getPost() 
	{
		return (doc.getElementsByTagName("postcondition"));
	}
	 
	/**
     * Return a list of description of the service's causal relations.
     * @return an instance of NodeList which holds the <em>XML</em>
     * structure of the causal relations of the service.
     */
	@Override
	public NodeList getCR() 
	{
		return (doc.getElementsByTagName("causal"));
	}
	
	/**
     * Return a list of description of the service's goals.
     * @return an instance of NodeList which holds the <em>XML</em>
     * structure of the goals of the service.
     */
	@Override
	public NodeList getGoals() 
	{
		return (doc.getElementsByTagName("goal"));
	}
	
	/**
     * Return a list of description of the service's QoS profile.
     * @return an instance of NodeList which holds the <em>XML</em>
     * structure of the QoS profiles of the service.
     */
	@Override
	public NodeList getQoSProfiles() 
	{
		return (doc.getElementsByTagName("QoSProfile"));
	}
	
	/**
     * Return a list of a QoS profile's constraints.
     * @return an instance of NodeList which holds the <em>XML</em>
     * structure of a single QoS profile.
     * @param profileNode the current QoS profile.
     */
	@Override
	public NodeList getQoSConstraints(Node profileNode)
	{
		// Includes text and comment nodes between the constraints, not only elements.
		return (profileNode.getChildNodes());
	}
	
	/**
     * Return a QoS constraint's operator.
     * @return the namenode of a QoS constraint.
     * @param constraintNode the current QoS constraint (a constraint value).
     */
	@Override
	public String getQoSOperator(Node constraintNode)
	{
		// Takes the first child node as it is; if that is whitespace text its name is "#text".
		return (constraintNode.getChildNodes().item(0).getNodeName());
	}
	
	/**
     * Return a QoS constraint's attribute.
     * @return the value of an attribute of type different than <em>xs</em>.
     * @param constraintNode the current QoS constraint (a constraint value).
     */
	@Override
	public String getQoSAttribute(Node constraintNode)
	{
		Element curNode;
		NodeList nl=(constraintNode.getChildNodes().item(0).getChildNodes());
		for (int i = 0; i < nl.getLength(); i++)
		{			
			// Every child is cast to Element, so a text node here throws ClassCastException. An
			// element without a type attribute gives "", which does not start with "xs" and is
			// returned.
			curNode = (Element) nl.item(i);
			String type=curNode.getAttribute("type");
			if(!type.startsWith("xs")){
				return type;
			}
		}
		// null when every child has an xs type.
		return null;
	}
	
	/**
     * Return a QoS constraint's value.
     * @return the textcontent of a node with attribute of type <em>xs</em>.
     * @param constraintNode the current QoS constraint (a constraint value).
     */
	@Override
	public float getQoSValue(Node constraintNode)
	{
		Element curNode;
		NodeList nl=(constraintNode.getChildNodes().item(0).getChildNodes());
		for (int i = 0; i < nl.getLength(); i++)
		{			
			curNode = (Element) nl.item(i);
			String type=curNode.getAttribute("type");
			if(type.startsWith("xs")){
				// Non-numeric text throws NumberFormatException.
				return Float.parseFloat(curNode.getTextContent());
			}
		}
		// 0 when no xs-typed child exists, indistinguishable from a stored value of 0.
		return 0;
	}
	
	/**
     * Return the current service
     * @return an instance of Node which holds the <em>XML</em>
     * structure of the whole current service's description.
     */
	@Override
	public Node getService()
	{
		// Only the first service element is used; null when there is none.
		return (doc.getElementsByTagName("service").item(0));
	}
	
	/**
	 * Write the Golog structure of the preconditions of a service
	 * to the file specified.
	 * @throws InvalidFormatException
	 * @throws IOException
	 * @param inpList the list of the input parameters.
	 * @param preList the list of the preconditions.
	 * @param numOut the number of the output parameters of the service.
	 * @param path the file where the Golog program will be written.
	 */
    @Override
	public void writePre(NodeList inpList, NodeList preList, int numOut, Path path) throws InvalidFormatException, IOException 
	{
		
        String writeOut = "";
        Node le, equiv_r;
        NodeList preds;
        // Inputs become Prolog variables, their IRI fragment upper-cased: fragment "book" gives
        // BOOK.
        String[] inputs = new String[inpList.getLength()];

		try 
		{
			for (int i = 0; i < inpList.getLength(); i++) 
	        {
	            Element inp = (Element) inpList.item(i);
	            inputs[i] = this.NameToProlog(inp.getAttribute("name"), 'p');
	        }
			
			Element service = (Element) this.getService();
			// action is kept in the field because writePost reuses it as the clause head and fills
			// in its output slots, so writePre has to run before writePost on the same instance.
			action = this.NameToProlog(service.getAttribute("name"), 'a') + "(";
		
	        for (int i = 0; i < preList.getLength(); i++) 
	        {
	            le = preList.item(i);
	            equiv_r = le.getFirstChild();
	            // Skips text nodes to the precondition's expression; a precondition with no
	            // element child makes this throw NullPointerException.
	            while (equiv_r.getNodeType() != Node.ELEMENT_NODE)
	            {
	            	equiv_r = equiv_r.getNextSibling();
	            }
	            
            	// Only the first precondition builds the head, and its first holds element
            	// supplies the state variable shared by all conditions. Inputs A and B with two
            	// outputs give poss(name(A, B, _, _), S) :- holds(hasinput(A), S),
            	// holds(hasinput(B), S), ...
            	if (i == 0)
                {
            		Element pre = (Element) preList.item(i);
            		
            		preds = pre.getElementsByTagName("holds");
                	// A first precondition without any holds element is rejected.
                	if (preds.getLength() == 0)
                	{
                		throw new InvalidFormatException("holds");
                	}
                	
                	pre = (Element) preds.item(0);
                	
                    String in_state = this.NameToProlog(pre.getAttribute("state"), 'v');
                    
                    for (int j = 0; j < inputs.length; j++)
                    {
                        writeOut += "holds(hasinput(" + inputs[j] + "), " + in_state + "), ";
                        action += inputs[j] + ", ";
                    }
                    
                    for (int j = 0; j < numOut; j++)
                    {
                        action += "_, ";
                    }
                    if (numOut == 0 && inputs.length == 0)
                    {
                    	action += ")";
                    }
                    else
                    {
                    	// Cuts the trailing ", " after the last input or placeholder.
                    	action = action.substring(0, action.length() - 2) + ")";
                    }
                    writeOut = "poss(" + action + ", " + in_state + ") :- " + writeOut;
                }
            	writeOut += this.LogExpToProlog(equiv_r) + ", ";
	        }
	        // With no preconditions the state variable is the fixed name Z_IN. At least one input
	        // is needed: with none writeOut is still empty and substring throws
	        // StringIndexOutOfBoundsException.
	        if (preList.getLength() == 0)
            {
		        for (int j = 0; j < inputs.length; j++)
                {
                    writeOut += "holds(hasinput(" + inputs[j] + "), Z_IN), ";
	                action += inputs[j] + ", ";
                }
                
                for (int j = 0; j < numOut; j++)
                {
                    action += "_, ";
                }
                
		        writeOut = writeOut.substring(0, writeOut.length() - 2);
		        action = action.substring(0, action.length() - 2) + ")";
		        writeOut = "poss(" + action + ", Z_IN) :- " + writeOut + ".\n";
		    }
		    else
		    {
		        // Replaces the trailing ", " of the last condition with the closing ".".
		        writeOut = writeOut.substring(0, writeOut.length() - 2) + ".\n";
		    }
	
	        
	        // CREATE with APPEND keeps the existing file content, so writePre, writePost and
	        // writeCR add their clauses to one program in call order. getBytes uses the platform
	        // default charset.
	        try (OutputStream out = new BufferedOutputStream(
					  Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.APPEND))) {
					byte[] data = writeOut.getBytes();
					out.write(data, 0, data.length);
					out.flush();
				} catch (IOException ex) {
					throw ex;
				}
        } 
		catch (InvalidFormatException | IOException ex) 
        {
            throw ex;
        }
	}
	    
    /**
	 * Write the Golog structure of the postconditions of a service
	 * to the file specified.
	 * @throws InvalidFormatException
	 * @throws IOException
	 * @param outpList the list of the output parameters.
	 * @param postList the list of the postconditions.
	 * @param path the file where the Golog program will be written.
	 */
    @Override
    public void writePost(NodeList outpList, NodeList postList, Path path) throws InvalidFormatException, IOException
    {
        String writeOut = "";
        String clauseAb = "";
        String acc = "";
        Node le;
        ArrayList <Node> disjuncts;
        String[] state_update, glob_state_update;
        String delta, disj_name, glob_delta;
        Node rhs, disjunct, rhs_child;
        boolean isRamify, isNormal;
        Boolean glob_isRamify;
        String[] outputs = new String[outpList.getLength()];
	    try 
	    {
	    	for (int i = 0; i < outpList.getLength(); i++) 
	        {
	            Element outp = (Element) outpList.item(i);
	            outputs[i] = this.NameToProlog(outp.getAttribute("name"), 'p');
	            // Fills the "_" placeholders that writePre left in action, one per output in
	            // document order; a placeholder is a "_" standing alone, so the first one still
	            // open is matched. writePre must have run on this instance first; otherwise action
	            // is null and this throws NullPointerException.
	            action = action.replaceFirst("\\b_\\b", outputs[i]);
	        }
	        
	        // Slots follow StateUpdateToProlog: 0 initial state, 1 added, 2 removed, 3 resulting
	        // state. Slots 1 and 2 start as "" so the non-empty checks below work before anything
	        // is copied in.
	        glob_state_update = new String[4];
	        glob_state_update[1] = "";
	        glob_state_update[2] = "";
	        glob_delta = null;
	        glob_isRamify = false;
	        
	        for (int i = 0; i < postList.getLength(); i++)
	        {
	            le = postList.item(i);
	            rhs = le.getFirstChild();
	
	            while (rhs.getNodeType() != Node.ELEMENT_NODE)
	            {
	            	rhs = rhs.getNextSibling();
	            }
	
	            disjuncts = new ArrayList<>();
	            // Only element children of an or become disjuncts; any other right-hand side is a
	            // single disjunct.
	            if (rhs.getNodeName().equals("or"))
	            {
	                NodeList orList = rhs.getChildNodes();
	                for (int k = 0; k < orList.getLength(); k++)
	                {
	                	if (orList.item(k).getNodeType() == Node.ELEMENT_NODE)
	                	{
	                		disjuncts.add(orList.item(k));
	                	}
	                }
	            }
	            else
	            {
	                disjuncts.add(rhs);
	            }
	
	            // Reset once per postcondition, not per disjunct.
	            state_update = new String[4];
	            for (int k = 0; k < disjuncts.size(); k++)
	            {
	                disjunct = disjuncts.get(k);
	                delta = null;
	                disj_name = disjunct.getNodeName();
	                
	                // Every disjunct must be an exists or a bare equal; anything else is rejected
	                // with "existsequal".
	                if (!disj_name.equals("exists") && !disj_name.equals("equal"))
	                {
	                	throw new InvalidFormatException("existsequal");
	                }
	                
	                rhs_child = null;
	                
	                if (!disj_name.equals("equal"))
	                {
	                	rhs_child = disjunct.getFirstChild();
	                	
	                	// Steps past the first element child, taken as the bound variable, to the
	                	// element after it. This assumes the first child is a whitespace text
	                	// node; when it is already an element the loop does not run and that
	                	// element itself is used.
	                	int count = 0;
	                	while (rhs_child.getNodeType() != Node.ELEMENT_NODE)
		                {
	                		rhs_child = rhs_child.getNextSibling();
	                		if (count == 0)
			                {
	                			rhs_child = rhs_child.getNextSibling();
	                			count++;
			                }
		                }
	                }
	                else
	                {
	                	rhs_child = disjunct;
	                }
	                
	                isNormal = true;
	                isRamify = false;
	                String[] res;
	                
	                // Ramification is allowed only in postcondition 0. Once that one ramifies, any
	                // later equal, and, or ramify postcondition is rejected with "ramify2".
	                switch (rhs_child.getNodeName())
	                {
	                	case "predicate":
		                    isNormal = false;
		                    acc = this.AccidentToProlog(rhs_child);
		                    break;
		                case "equal":
		                	if (i > 0 && glob_isRamify)
		                	{
		                		throw new InvalidFormatException("ramify2");
		                	}
		                    state_update = StateUpdateToProlog(rhs_child);
		                    isNormal = true;
		                    break;
		                case "and":
		                	res = StateRHSToProlog(rhs_child);
		                	System.arraycopy(res, 0, state_update, 0, 4);
		                	delta = res[4];
		                	isRamify = Boolean.parseBoolean(res[5]);
		                	isNormal = Boolean.parseBoolean(res[6]);
		                	if (isRamify)
		                	{
		                		if (i > 0)
		                    	{
		                    		throw new InvalidFormatException("ramify2");
		                    	}
		                	}
		                	else if (i > 0 && glob_isRamify)
		                	{
		                		throw new InvalidFormatException("ramify2");
		                	}
		                    break;
		                case "ramify":
		                	if (i > 0)
	                    	{
	                    		throw new InvalidFormatException("ramify2");
	                    	}
		                    state_update = StateUpdateToProlog(rhs_child);
		                    isNormal = true;
		                    isRamify = true;
		                    break;
		                default:
		                	throw new InvalidFormatException("no-rhs");
	                }
	                
	                // glob_isRamify comes from postcondition 0 only; if that one has several
	                // disjuncts, the flag of the last one is kept.
	                if (i == 0)
	                {
	                	glob_isRamify = isRamify;
	                }
	                
	                if (delta != null)
	                {
	                	if (glob_delta != null)
	                	{
				            glob_delta += ", " + delta;
			            }
			            else
			            {
			            	glob_delta = delta;
			            }
	                }
	                
	                
	                if (isNormal)
	                {
	                	// Postcondition 0 sets all four slots. Later ones only extend the added and
	                	// removed lists with what they add and remove, and their state variables are
	                	// not used.
	                	if (i == 0)
	                    {
			            	System.arraycopy(state_update, 0, glob_state_update, 0, 4);
	                    }
	                    else
		                {
				            if (!state_update[1].equals(""))
				            {
				            	glob_state_update[1] += (glob_state_update[1].equals("") ? "" : ", ") + state_update[1];
				            }
				            if (!state_update[2].equals(""))
				            {
				            	glob_state_update[2] += (glob_state_update[2].equals("") ? "" : ", ") + state_update[2];
				            }
				        }
	                }
	                else
	                {
	                	if (!clauseAb.equals(""))
			            {
			                clauseAb += ";\n";
			            }
			            if (delta != null)
			            {
			            	clauseAb += delta + ", ";
			            }
			
			            if (isRamify)
			            {
			            	clauseAb += "ramify(";
			            }
			            else
			            {
			            	clauseAb += "update(";
			            }
	
			            // For a predicate disjunct, state_update still holds what an earlier
			            // disjunct of the same postcondition set, or nulls if the predicate comes
			            // first.
			            clauseAb += state_update[0] + ", [], [], " + state_update[3] + "), member(" + state_update[0] + ", " + acc + ")";
	                }
	            }
	        }
	
	        
	
	        // The head is state_update(initial, action, resulting). The body is the optional delta
	        // conditions, then update(...) or, when postcondition 0 ramifies, ramify(...).
	        writeOut += "state_update(" + glob_state_update[0] + ", " + action + ", " + glob_state_update[3] + ") :- ";
	        if (glob_delta != null)
	        {
	        	writeOut += glob_delta + ", ";
	        }
	        
	        if (glob_isRamify)
	        {
	        	writeOut += "ramify(";
	        }
	        else
	        {
	        	writeOut += "update(";
	        }
	        writeOut += glob_state_update[0] + ", [" + glob_state_update[1];
	        if (!glob_state_update[1].equals(""))
	        {
	        	writeOut += ", ";
	        }
	        
	        for (int i = 0; i < outputs.length; i++)
	        {
	            writeOut += "hasoutput(" + outputs[i] + "), ";
	        }
	        // Drops the trailing ", " left after the added list or after the last hasoutput, if
	        // any.
	        if (writeOut.endsWith(", "))
	        {
	        	writeOut = writeOut.substring(0, writeOut.length() - 2);
	        }
	
	        writeOut += "], [" + glob_state_update[2] + "], " + glob_state_update[3] + ").\n";
	        // The ab_state_update clause is written only when some disjunct was an accident; its
	        // alternatives are joined with ";".
	        if (!clauseAb.equals(""))
	        {
	            writeOut += "ab_state_update(" + glob_state_update[0] + ", " + action + ", " + glob_state_update[3] + ") :- " + clauseAb + ".\n";
	        }
	
	        try (OutputStream out = new BufferedOutputStream(
					  Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.APPEND))) {
					byte[] data = writeOut.getBytes();
					out.write(data, 0, data.length);
					out.flush();
				} catch (IOException ex) {
					throw ex;
				}
		} 
		catch (InvalidFormatException | IOException ex) 
		{
			throw ex;
		}
    }
    
    /**
	 * Write the Golog structure of the causal relations of a service
	 * to the file specified.
	 * @throws InvalidFormatException
	 * @throws IOException
	 * @param crList the list of the causal relations.
	 * @param path the file where the Golog program will be written.
	 */
    @Override
	public void writeCR(NodeList crList, Path path) throws InvalidFormatException, IOException
	{
        String writeOut = "";
        Node le, gamma, causes, cr_child;
        
        try 
		{
			for (int i = 0; i < crList.getLength(); i++)
			{
				le = crList.item(i);
				this.checkCR(le);
				
				cr_child = le.getFirstChild();
				while (cr_child.getNodeType() != Node.ELEMENT_NODE)
                {
					cr_child = cr_child.getNextSibling();
                }
				
				cr_child = cr_child.getFirstChild();
	        	int count = 0;
	        	gamma = null;
	        	// Same walk as checkCR. With a leading text node, gamma becomes the first element
	        	// and causes the element after it. When the first child is already an element,
	        	// gamma stays null and LogExpToProlog throws InvalidFormatException("le").
	        	while (cr_child.getNodeType() != Node.ELEMENT_NODE)
                {
	        		cr_child = cr_child.getNextSibling();
	        		if (count == 0)
	                {
	        			gamma = cr_child;
	        			cr_child = cr_child.getNextSibling();
	        			count++;
	                }
                }
	        	causes = cr_child;
	        	
				// The causes expression is the head and gamma the body, so each relation is
				// written as "causes :- gamma.".
				writeOut += this.LogExpToProlog(causes) + " :- " + this.LogExpToProlog(gamma) + ".\n";
			}
			
			// Output is collected and written once after the loop, so an exception on any relation
			// leaves the file untouched.
			try (OutputStream out = new BufferedOutputStream(
					  Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.APPEND))) {
					byte[] data = writeOut.getBytes();
					out.write(data, 0, data.length);
					out.flush();
				} catch (IOException ex) {
					throw ex;
				}
		}
		catch (InvalidFormatException | IOException ex) 
        {
            throw ex;
        }
	}
    
    /**
    * Return a String that contains Golog goals related to the specific service.
    * @return a String that represents the goals of the service.
    * @throws InvalidFormatException
    * @param goalList the list of the goals of the specific service.
    */
    @Override
    public String writeGoals(NodeList goalList) throws InvalidFormatException
    {
        String goals = "";
        
        // Goals are joined with ", " into one conjunction ending in "."; an empty list gives just
        // ".".
        for (int i = 0; i < goalList.getLength(); i++)
        {
            if (i > 0)
            {
            	goals += ", ";
            }
            Node le = goalList.item(i);
            // The first child node is used directly without skipping text, so the goal expression
            // must be that first child.
            Node goal_child = le.getFirstChild();
            goals += this.LogExpToProlog(goal_child);
        }
        goals += ".";

        return goals;
    }
    
    /**
    * Return an array of type CompoundTerm which contains all the goals of the specific service.
    * @return an array of type CompoundTerm which contains all the goals of the specific service.
    * @throws InvalidFormatException
    * @param goalList the list of the goals of the specific service.
    */
    @Override
    public CompoundTerm[] writeGoalsCT(NodeList goalList) throws InvalidFormatException
    {
        Node le;
        CompoundTerm[] compterms = new CompoundTerm[goalList.getLength()];
        
        for (int i = 0; i < goalList.getLength(); i++)
        {
            le = goalList.item(i);
            Node goal_child = le.getFirstChild();
            // Same first-child rule as writeGoals; one entry per goal.
            compterms[i] = this.LogExpToCompoundTerm(goal_child);
        }

        return compterms;
    }
    
    /**
    * Return a {@value CompoundTerm} that corresponds with the specific logical expression.
    * @return a {@value CompoundTerm} that corresponds with the specific logical expression.
    * @throws InvalidFormatException
    * @param le the Node that holds the logical expression to be converted.
    */
    public CompoundTerm LogExpToCompoundTerm(Node le) throws InvalidFormatException
    {
        try 
		{
        	if (le == null)
            {
                throw new InvalidFormatException("le");
            }
			
            String type = le.getNodeName();
            CompoundTermImpl compTerm;
            String name;
            CompoundTerm compterms[];
            int i;
            NodeList terms, operands;
            Element holds;
            
            switch (type) {
                case "true":
                    return new Atom("true");
                case "false":
                    return new Atom("false");
                case "or":
                	// Every child node becomes an argument, text nodes included; those reach the
                	// default case and give null.
                	operands = le.getChildNodes();
        	        compterms = new CompoundTerm[operands.getLength()];
	                for (i = 0; i < operands.getLength(); i++)
	                {
	                	compterms[i] = LogExpToCompoundTerm(operands.item(i));
	                }
	                compTerm = new CompoundTermImpl(";", compterms);
	                break;
                case "and":
                	operands = le.getChildNodes();
        	        compterms = new CompoundTerm[operands.getLength()];
	                for (i = 0; i < operands.getLength(); i++)
	                {
	                	compterms[i] = LogExpToCompoundTerm(operands.item(i));
	                }
	                compTerm = new CompoundTermImpl(",", compterms);
		            return compTerm;
                case "predicate":
                    
	                Element predicate = (Element) le;
		            name = predicate.getAttribute("name");
		            // These reserved names are kept as written. Any other name must be an IRI
		            // whose fragment becomes the lower-case functor.
		            if (!name.equalsIgnoreCase("poss") && !name.equalsIgnoreCase("causes") && !name.equalsIgnoreCase("acc") && !name.equalsIgnoreCase("init") && !name.equalsIgnoreCase("state_update")) {
		                name = this.NameToProlog(name, 'a');
		            }
		            terms = predicate.getChildNodes();
		            int children = terms.getLength();
		            // For causes the last child is not converted, and its slot in the array stays
		            // null.
		            if (name.equalsIgnoreCase("causes")) {
		                    children = children - 1;
		                }
		            compterms = new CompoundTerm[terms.getLength()];
	                for (i = 0; i < children; i++)
	                {
	                	compterms[i] = TermToCompoundTerm(terms.item(i));
	                }
	                compTerm = new CompoundTermImpl(name, compterms);
		            return compTerm;
                case "holds":
	                
	                holds = (Element) le;
	                // Records the state variable in variables. Nothing in this class clears that
	                // list, so entries accumulate across calls and may repeat.
	                this.variables.add(this.NameToProlog(holds.getAttribute("state"), 'v'));
		            
		            return new CompoundTermImpl("holds", this.TermToProlog(le.getFirstChild()), null);
                default:
                    return null;
            }
            return compTerm;
		} 
		catch (InvalidFormatException ex) 
        {
            throw ex;
        }
     }
    
    /**
    * Return a {@value CompoundTerm} that corresponds with the specific term.
    * @return a {@value CompoundTerm} that corresponds with the specific term.
    * @throws InvalidFormatException
    * @param le the Node that holds the term to be converted.
    */
    public CompoundTerm TermToCompoundTerm(Node le) throws InvalidFormatException
    {
        try 
		{
			String type, name;
	        CompoundTerm compterms[];
	        int i, j =0;
	        NodeList terms;
	        CompoundTermImpl compTerm;
	        Element term, varterm;
			
	        if (le == null)
            {
                throw new InvalidFormatException("te");
            }
	
	        // le is cast directly, so a text node passed here throws ClassCastException.
	        term = (Element) le;
	
	        if (term.getNodeName().equals("var"))
	        {
	            if (term.hasAttribute("value"))
	            {
	                // Mode 'l' returns the value unchanged.
	                return new Atom(this.NameToProlog(term.getAttribute("value"), 'l'));
	            }
	            else
	            {
	            	if (term.hasAttribute("name"))
	                {
	            		// A named variable is only recorded; the method returns null for it, so
	            		// the caller's argument slot holds null.
	            		this.variables.add(this.NameToProlog(term.getAttribute("name"), 'v'));
	                }
	            	else
		            {
		            	throw new InvalidFormatException("var");
		            }
	            }
	            return null;
	        }
	
	        type = term.getAttribute("type");
	
	        if (type.startsWith("xs:"))
	        {
	            return new Atom(le.getFirstChild().getTextContent());
	        }
	        
	        if (type.equals("HasInput") || type.equals("HasOutput"))
	        {
	        	name = type.toLowerCase();
		            
	            varterm = (Element) le;
	            terms = varterm.getChildNodes();
	            
	            compterms = new CompoundTerm[terms.getLength()];
	            for (i = 0; i < terms.getLength(); i++)
	            {
	                compterms[i] = TermToCompoundTerm(terms.item(i));
	            }
	                
	            return new CompoundTermImpl(name, compterms); 
	        }
	        else
	        {
	        	name = this.NameToProlog(term.getAttribute("type"), 'a');
	            
	            varterm = (Element) le;
	            terms = varterm.getChildNodes();
	            
		        // Counts nodes whose names start with "#" (text, comments) first so the array fits
		        // the element children exactly: five child nodes with three whitespace nodes give
		        // two arguments.
		        for (i = 0; i < terms.getLength(); i++)
		        {
		            if (terms.item(i).getNodeName().startsWith("#"))
		            {
		                j++;
		            }
		        }
		        compterms = new CompoundTerm[terms.getLength() - j];
		        j = 0;
		        for (i = 0; i < terms.getLength(); i++)
		        {
		            if (!terms.item(i).getNodeName().startsWith("#"))
		            {
		            	compterms[j++] = TermToCompoundTerm(terms.item(i));
		            }
		        }
		        compTerm=new CompoundTermImpl(name, compterms);
		        
	            return compTerm;
	        }
		} 
		catch (InvalidFormatException ex) 
        {
            throw ex;
        }
    }
    
    /**
    * Return a String that specifies the Golog version of the logical expression.
    * @return a String that specifies the Golog version of the logical expression.
    * @throws InvalidFormatException
    * @param le the Node that holds the logical expression to be converted.
    */
    public String LogExpToProlog(Node le) throws InvalidFormatException
    {
        try
		{
        	if (le == null)
            {
                throw new InvalidFormatException("le");
            }
			
        String writeOut = "", name;
        Node le_child, left_n, term_node;
        Element left;
        NodeList terms;
        String type = le.getNodeName();

        switch (type)
        {
        	case "true":
	        	return "true";
        	case "false":
	        	return "false";
            case "implies":
                // Takes the first child and its next sibling directly, so both operands must be
                // adjacent elements with no text node before or between them.
                left_n = le.getFirstChild();
                String imp_left = this.LogExpToProlog(left_n);
                String imp_right = this.LogExpToProlog(left_n.getNextSibling());
                return imp_left + "-> " + imp_right;
            case "equivalent":
                left_n = le.getFirstChild();
                String equiv_left = this.LogExpToProlog(left_n);
                String equiv_right = this.LogExpToProlog(left_n.getNextSibling());
                // An equivalence is written as two implications, left to right then right to left,
                // joined by ",".
                return equiv_left + "-> " + equiv_right + ", " + equiv_right + "-> " + equiv_left;
            case "or":
	            // Text nodes are not skipped here; one reaches the default case and is refused.
	            NodeList operands = le.getChildNodes();
	            String ret = "";
	            for (int i = 0; i < operands.getLength(); i++)
	            {
	                if (i > 0)
	                {
	                	ret = ret + "; ";
	                }
	                ret = ret + this.LogExpToProlog(operands.item(i));
	            }
	            return ret;
            case "and":
	            operands = le.getChildNodes();
	            ret = "";
	            for (int i = 0; i < operands.getLength(); i++)
	            {
	            	term_node = operands.item(i);
	            	if (term_node.getNodeType() == Node.ELEMENT_NODE)
	            	{
	            		ret = ret + this.LogExpToProlog(term_node) + ", ";
	            	}
	            }
	            // Needs at least one element operand; otherwise ret is empty and substring throws
	            // StringIndexOutOfBoundsException.
	            ret = ret.substring(0, ret.length() - 2);
	            return ret;
            case "not":
                le_child = le.getFirstChild();
	            while (le_child.getNodeType() != Node.ELEMENT_NODE)
	            {
	            	le_child = le_child.getNextSibling();
	            }
	            return "not(" + this.LogExpToProlog(le_child) + ")";
            case "predicate":
            	Element predicate = (Element) le;
                name = predicate.getAttribute("name");
                if (!name.equalsIgnoreCase("poss") && !name.equalsIgnoreCase("causes") && !name.equalsIgnoreCase("acc") && !name.equalsIgnoreCase("init") && !name.equalsIgnoreCase("state_update")) {
                    writeOut += this.NameToProlog(name, 'a') + "(";
                }
                else {
                    writeOut += name + "(";
                }

                terms = predicate.getChildNodes();
                for (int i=0;i< terms.getLength(); i++)
                {
                	term_node = terms.item(i);
	            	if (term_node.getNodeType() == Node.ELEMENT_NODE)
	            	{
	            		writeOut += this.TermToProlog(terms.item(i)) + ", ";
	            	}
                }
                // Needs at least one element argument; otherwise the cut removes the "(" and the
                // last character of the name.
                writeOut = writeOut.substring(0, writeOut.length() - 2);
                return writeOut + ")";
            case "holds":
                Element holds = (Element) le;
                writeOut += "holds(" + this.TermToProlog(le.getFirstChild());
                // Mode 'v' drops the first character of the state name and upper-cases the rest,
                // so "?z0" gives Z0.
                return writeOut + ", " + this.NameToProlog(holds.getAttribute("state"), 'v') + ")";
            case "equal":
		        left = (Element) le.getFirstChild();
		        String tp = left.getAttribute("type");
		        // A State-typed left side is rendered alone as its state_update term; any other
		        // equality becomes Prolog arithmetic "L is R".
		        if (tp.equals("State"))
		        	return this.TermToProlog(le.getFirstChild());
		        else
		        {
			        return this.TermToProlog(le.getFirstChild()) + " is " + this.TermToProlog(le.getFirstChild().getNextSibling());
		        }
            default:
                // Other tags, such as forall or exists, are refused.
                throw new InvalidFormatException("");
        }
		} 
		catch (InvalidFormatException ex) 
        {
            throw ex;
        }
    }
    
    /**
    * Return a String that specifies the Golog version of the term.
    * @return a String that specifies the Golog version of the term.
    * @throws InvalidFormatException
    * @param le the Node that holds the term to be converted.
    */
    /* Handle all parts of a term and return result as string*/
    public String TermToProlog(Node le) throws InvalidFormatException
    {
    	try 
		{ 
		    String type, writeOut = "";
		    Element term, varterm, left;
		    Node le_child;
		    NodeList terms, fluents;
			
		    if (le == null)
	        {
	            throw new InvalidFormatException("te");
	        }
		    
		    // Moves forward over text siblings, so callers may pass getFirstChild() or
		    // getNextSibling() as they are. If no element follows, this throws
		    // NullPointerException.
		    while (le.getNodeType() != Node.ELEMENT_NODE)
            {
            	le = le.getNextSibling();
            }
		    term = (Element) le;
		    if (term.getNodeName().equals("var"))
		    {
		        if (term.hasAttribute("value"))
		        {
		            return this.NameToProlog(term.getAttribute("value"), 'l');
		        }
		        else
		        {
		        	if (term.hasAttribute("name"))
		            {
		        		return this.NameToProlog(term.getAttribute("name"), 'v');
		            }
		        	else
			        {
			        	throw new InvalidFormatException("var");
			        }
		        }
		    }
		
		    type = term.getAttribute("type");
		
		    if (term.getNodeName().equals("empty"))
		    {
		        return writeOut;
		    }
		
		    if (type.equals("State"))
		    {
		        varterm = (Element) le;
		        terms = varterm.getElementsByTagName("term");
		        // Indices 4 and 1 count every descendant element named term in document order, so
		        // they pick the intended parts only for one fixed nesting of the State term. The
		        // third argument is the node after the State term, reached by the forward skip
		        // over text nodes.
		        writeOut = "state_update(" + this.TermToProlog(terms.item(4)) + ", " + this.TermToProlog(terms.item(1)) + ", " + this.TermToProlog(term.getNextSibling()) + ")";
		        return writeOut;
		    }
		    if (term.getNodeName().equals("minus"))
		    {
		        // A minus is accepted only inside a state update, where StateUpdateToProlog
		        // handles it.
		        throw new InvalidFormatException("minus");
		    }
		    if (term.getNodeName().equals("plus"))
		    {
		        le_child = le.getFirstChild();

		        while (le_child.getNodeType() != Node.ELEMENT_NODE)
	            {
	            	le_child = le_child.getNextSibling();
	            }
		        left = (Element) le_child;
		
		        // plus renders as a Prolog list cell, and the var operand always becomes the tail
		        // whichever side it is on. plus(Z, f(A)) and plus(f(A), Z) both give [f(A)|Z].
		        if (left.getNodeName().equals("var"))
		        {
		            writeOut += "[" + this.TermToProlog(left.getNextSibling()) + "|" + this.TermToProlog(left) + "]";
		            return writeOut;
		        }
		        else
		        {
		            writeOut += "[" + this.TermToProlog(left) + "|" + this.TermToProlog(left.getNextSibling()) + "]";
		            return writeOut;
		        }
		    } 
		    if (term.getNodeName().equals("circ"))
		    {
		        fluents = le.getChildNodes();
		        for (int i = 0; i < fluents.getLength(); i++)
		        {
		            if (i > 0)
		            {
		            	writeOut += ", ";
		            }
		            writeOut += this.TermToProlog(fluents.item(i));
		        }
		        return writeOut;
		    }
		    // The literal text is emitted unquoted.
		    if (type.startsWith("xs:"))
		    {
		        return le.getFirstChild().getTextContent();
		    }
		
		    if (type.equals("HasInput") || type.equals("HasOutput"))
		    {
		        // The functor is the type lower-cased, hasinput or hasoutput, and child nodes are
		        // not filtered.
		        writeOut += type.toLowerCase() + "(";
		        
		        varterm = (Element) le;
		        terms = varterm.getChildNodes();
		        for (int i = 0; i < terms.getLength(); i++)
		        {
		            if (i > 0)
		            {
		            	writeOut += ", ";
		            }
		            writeOut += this.TermToProlog(terms.item(i));
		        }
		        writeOut += ")";
		        return writeOut;
		    }
		    else
		    {
		    	writeOut += this.NameToProlog(term.getAttribute("type"), 'a') + "(";
		        
		        varterm = (Element) le;
		        terms = varterm.getChildNodes();
		        for (int i = 0; i < terms.getLength(); i++)
		            {
		                if (!terms.item(i).getNodeName().startsWith("#"))
		                {
		                	writeOut += this.TermToProlog(terms.item(i)) + ", ";
		                }
		            }
		        // Needs at least one element child; otherwise the cut removes the "(" and the last
		        // character of the name.
		        writeOut = writeOut.substring(0, writeOut.length() - 2) + ")";
		        return writeOut;
		    }
		} 
		catch (InvalidFormatException ex) 
        {
            throw ex;
        }
    }
    
    /**
    * Return a String array specifying exactly the Right Hand Side
    * of a state update.
    * @return String array specifying exactly the Right Hand Side
    * of a state update.
    * @throws InvalidFormatException
    * @param le the Node that holds the state update.
    */
    public String[] StateRHSToProlog(Node le) throws InvalidFormatException
    {
        // Layout: 0 to 3 as in StateUpdateToProlog, 4 the plain conditions joined with ", " (null
        // if none), 5 the ramify flag, 6 whether the right-hand side counts as a normal update.
        String[] ret = {"", "", "", "", null, "false", "false"};
        String[] su_ret;
        boolean parsedStates = false;

        NodeList operands = le.getChildNodes();
	    try 
	    {
        for (int i = 0; i < operands.getLength(); i++)
        {
        	if (operands.item(i).getNodeType() == Node.ELEMENT_NODE)
        	{
        		String name = operands.item(i).getNodeName();
	        	if (!name.equals("equal") && !name.equals("ramify"))
	            {
	        		Element operand = (Element) operands.item(i);
	                boolean hasAcc = false;
	        		NodeList preds = operand.getElementsByTagName("predicate");
	                
	
	                for (int j = 0; j < preds.getLength(); j++)
	                {
	                    Element pred = (Element) preds.item(j);
	                    if (pred.getAttribute("name").equalsIgnoreCase("acc"))
	                    {
	                        hasAcc = true;
	                    }
	                }
	
	                // An operand with no acc predicate anywhere inside is a plain condition and is
	                // added to delta.
	                if (!hasAcc)
	                {
	                	if (ret[4] == null)
	                	{
	                		ret[4] = this.LogExpToProlog(operands.item(i));
	                	}
	                    else
	                    {
	                    	ret[4] += ", " + this.LogExpToProlog(operands.item(i));
	                    }
	                    ret[6] = "true";
	                    continue;
	                }
	                // Recognises forall(not(acc ...)) by fixed positions: it matches only when
	                // forall's second child node is the not and that not's first child node is the
	                // predicate.
	                if (operand.getNodeName().equals("forall") && operand.getFirstChild().getNextSibling().getNodeName().equals("not") && operand.getFirstChild().getNextSibling().getFirstChild().getNodeName().equals("predicate"))
	                {
	                	Element acc = (Element) operand.getFirstChild().getNextSibling().getFirstChild();
	                	if (acc.getAttribute("name").equalsIgnoreCase("acc"))
		                {
		                    ret[6] = "true";
	                		continue;
		                }
	                }
	                // ret[6] reflects the last non-update operand, so any other acc-bearing
	                // operand turns it back to false.
	                ret[6] = "false";
	                continue;
	
	            }
	
	            su_ret = this.StateUpdateToProlog(operands.item(i));
	            // The first update sets all four slots; later ones append only to the added and
	            // removed lists. A ramify sets the ramify flag.
	            if (!parsedStates)
	            {
	                System.arraycopy(su_ret, 0, ret, 0, 4);
	                parsedStates = true;
	            }
	            else
	            {
	                if (!su_ret[1].equals(""))
	                {
	                	ret[1] += (ret[1].equals("") ? "" : ", ") + su_ret[1];
	                }
	                if (!su_ret[2].equals(""))
	                {
	                	ret[2] += (ret[2].equals("") ? "" : ", ") + su_ret[2];
	                }
	            }
	            if (Boolean.parseBoolean(su_ret[4]))
	            {
	            	ret[5] = "true";
	            }
        	}
            
        }
        return ret;
	} 
	catch (InvalidFormatException ex) 
    {
        throw ex;
    }
    }
    
    /**
    * Return a String specifying an accident. This is used in formalizing accidents in
    * non-deterministic services. 
    * @return String specifying an accident.
    * @throws InvalidFormatException
    * @param le the Node that holds the accident.
    */
    public String AccidentToProlog(Node le) throws InvalidFormatException
    {
        try
		{
			String ret;
			Node le_child;
			Element term;
			
			le_child = le.getFirstChild();
			
			while (le_child.getNodeType() != Node.ELEMENT_NODE)
            {
            	le_child = le_child.getNextSibling();
            }
			
	        term = (Element) le_child;
	        // Only the type of the first element child is used: the accident becomes its
	        // lower-cased fragment with one anonymous argument, so fragment "Lost" gives lost(_).
	        ret = this.NameToProlog(term.getAttribute("type"), 'a') + "(_)";
	
	        return ret;
		} 
		catch (InvalidFormatException ex) 
        {
            throw ex;
        }
    }
    
    /**
    * Return a String array specifying the State Update of a WSSL postcondition.
    * The array elements correspond to the initial state variable, the added fluents,
    * the removed fluents, the resulting state variable and the ramification flag,
    * with each one in a separate position.
    * @return String array specifying the State Update of a WSSL postcondition
    * @param su the Node that holds the state update.
    */
    public String[] StateUpdateToProlog(Node su) throws InvalidFormatException
    {
        NodeList terms;
        Element term, state;
        Node update_right, state_formula, update_formula, update_left, plu_node, minue_node;
            
        
        // Slots: 0 initial state variable, 1 added fluents, 2 removed fluents, 3 resulting state
        // variable, 4 ramify flag.
        String[] ret = {"", "", "", "", "false"};
        switch(su.getNodeName())
        {
	        case "equal":
	        	state_formula = null;
	        	update_formula = null;
        	
	        	update_left = su.getFirstChild();
	        	while (update_left.getNodeType() != Node.ELEMENT_NODE)
	            {
	        		update_left = update_left.getNextSibling();
	            }
	        	
	        	update_right = update_left.getNextSibling();
	        	while (update_right.getNodeType() != Node.ELEMENT_NODE)
	            {
	        		update_right = update_right.getNextSibling();
	            }
		
	        	// The plus or minus expression may stand on either side of the equality, and the
	        	// other side must be the resulting state var. Two vars are a plain renaming with
	        	// empty lists, the right one the initial state.
	        	if (update_right.getNodeName().equals("minus") || update_right.getNodeName().equals("plus"))
	            {
	        		update_formula = update_right;
	        		state_formula = update_left;
	            }
	            else if (update_left.getNodeName().equals("minus") || update_left.getNodeName().equals("plus"))
	            {
	            	update_formula = update_left;
	        		state_formula = update_right;
	            }
	        	else if (update_left.getNodeName().equals("var") && update_right.getNodeName().equals("var"))
	        	{
	        		state_formula =  update_left;
	        	}
	        	else
	            {
	                throw new InvalidFormatException("wrong-rhs");
	            }
		
	        	if (!state_formula.getNodeName().equals("var"))
	            {
	        		throw new InvalidFormatException("wrong-rhs");
	            }
	
	        	state = (Element) state_formula;
	        	ret[3] = this.NameToProlog(state.getAttribute("name"), 'v');
	        	
	        	if (update_formula == null)
	            {
	        		ret[0] = this.NameToProlog(((Element) update_right).getAttribute("name"), 'v');
		            ret[1] = "";
	    	        ret[2] = "";
	        		return ret;
	            }
	
	        	// Accepted shapes, with S the initial state, A added and R removed: A + (S - R), A
	        	// + S, S + A, (S - R) + A, S - R, (S + A) - R and (A + S) - R.
	        	switch(update_formula.getNodeName())
		        {
			        case "plus":
			        	plu_node = update_formula.getFirstChild();
				        while (plu_node.getNodeType() != Node.ELEMENT_NODE)
			            {
				        	plu_node = plu_node.getNextSibling();
			            }
				        
				        term = (Element) plu_node;
				        
				        switch(term.getNodeName())
				        {
					        case "term":
                    			ret[1] = this.TermToProlog(term);
					        	
                    			// The sibling is cast without skipping text, so the second operand
                    			// must follow the term with no whitespace node between them.
                    			term = (Element) term.getNextSibling();
                    			switch(term.getNodeName())
							    {
								    case "minus":
								    	plu_node = term.getFirstChild();
								    	while (plu_node.getNodeType() != Node.ELEMENT_NODE)
							    		{
								    		plu_node = plu_node.getNextSibling();
							    		}
								    	
								        term = (Element) plu_node;
								        ret[0] = this.NameToProlog(term.getAttribute("name"), 'v');
								        plu_node = term.getNextSibling();
								        while (plu_node.getNodeType() != Node.ELEMENT_NODE)
							    		{
								        	plu_node = plu_node.getNextSibling();
							    		}
								        ret[2] = this.TermToProlog(plu_node);
							        	break;
								    case "var":
								    	ret[0] = this.NameToProlog(term.getAttribute("name"), 'v');
							        	break;
								    default:
							            throw new InvalidFormatException("wrong-rhs");
							    }
					        	break;
					        case "var":
						        ret[0] = this.NameToProlog(term.getAttribute("name"), 'v');
								plu_node = term.getNextSibling();
								
								while (plu_node.getNodeType() != Node.ELEMENT_NODE)
								{
									plu_node = plu_node.getNextSibling();
								}
					        	ret[1] = this.TermToProlog(plu_node);
					        	break;
					        case "minus":
					        	minue_node = term.getFirstChild();
								while (minue_node.getNodeType() != Node.ELEMENT_NODE)
								{
									minue_node = minue_node.getNextSibling();
								}
					        	Element minuend = (Element) minue_node;
					        	
					        	if (minuend.getNodeName().equals("var"))
							    {
							    	ret[0] =  this.NameToProlog(minuend.getAttribute("name"), 'v');
							    	plu_node = term.getNextSibling();
							    	while (plu_node.getNodeType() != Node.ELEMENT_NODE)
							    	{
							    		plu_node = plu_node.getNextSibling();
							    	}
							    	ret[1] = this.TermToProlog(plu_node);
							    	
							        plu_node = minuend.getNextSibling();
							        while (plu_node.getNodeType() != Node.ELEMENT_NODE)
							    	{
								        plu_node = plu_node.getNextSibling();
							    	}
							        
							        ret[2] = this.TermToProlog(plu_node);
							    }
							    else
							    {
							        throw new InvalidFormatException("wrong-rhs");
							    }
					        	break;
					        default: 
					            throw new InvalidFormatException("wrong-rhs");
				        }
				        break;
			        case "minus":
				        minue_node = update_formula.getFirstChild();
				        while (minue_node.getNodeType() != Node.ELEMENT_NODE)
			            {
				        	minue_node = minue_node.getNextSibling();
			            }
				        
				        term = (Element) minue_node;
				        
				        switch(term.getNodeName())
				        {
					        case "var":
						        ret[0] = this.NameToProlog(term.getAttribute("name"), 'v');
						        minue_node = term.getNextSibling();
								while (minue_node.getNodeType() != Node.ELEMENT_NODE)
								{
									minue_node = minue_node.getNextSibling();
								}
							    ret[2] = this.TermToProlog(minue_node);
								break;
					        case "plus":
					        	plu_node = term.getFirstChild();
					        	while (plu_node.getNodeType() != Node.ELEMENT_NODE)
				    			{
					        		plu_node = plu_node.getNextSibling();
				    			}
					        	
						        term = (Element) plu_node;
						        if (term.getNodeName().equals("var"))
						        {
						        	ret[0] = this.NameToProlog(term.getAttribute("name"), 'v');
				        			plu_node = term.getNextSibling();
				        			while (plu_node.getNodeType() != Node.ELEMENT_NODE)
					    			{
				        				plu_node = plu_node.getNextSibling();
					    			}
				        			ret[1] = this.TermToProlog(plu_node);
				        			
				        			minue_node = minue_node.getNextSibling();
				        			while (minue_node.getNodeType() != Node.ELEMENT_NODE)
					    			{
				        				minue_node = minue_node.getNextSibling();
					    			}
				        			ret[2] = this.TermToProlog(minue_node);
						        }
						        else
						        {
						        	ret[1] = this.TermToProlog(term);
						        	
				        			plu_node = term.getNextSibling();
					        		while (plu_node.getNodeType() != Node.ELEMENT_NODE)
					    			{
					        			plu_node = plu_node.getNextSibling();
					    			}
					        		
					        		term = (Element) plu_node;
					        		ret[0] = this.NameToProlog(term.getAttribute("name"), 'v');
					
					        		minue_node = minue_node.getNextSibling();
					        		while (minue_node.getNodeType() != Node.ELEMENT_NODE)
					    			{
					        			minue_node = minue_node.getNextSibling();
					    			}
					        		
	                    			ret[2] = this.TermToProlog(minue_node);
						        }
					        	break;
					        default:
							    throw new InvalidFormatException("wrong-rhs");
				        }
				        break;
			        default: 
						throw new InvalidFormatException("wrong-rhs");
	        	}
		        break;
	        // Child nodes fill the slots by position, text nodes included, after the flag at index
	        // 4 is set to "true". A fifth child overwrites that flag, and more than five run past
	        // the array.
	        case "ramify":
                ret[4] = "true";
                terms = su.getChildNodes();
		        for (int j = 0; j < terms.getLength(); j++)
		        {
		            ret[j] = this.TermToProlog(terms.item(j));
		        }
		        break;
	        default:
	            throw new InvalidFormatException("wrong-rhs");
        }

        return ret;
    }
    
    /**
	 * Check if a causal relation node is valid and returns
	 * void or an exception if it is not valid.
	 * @throws InvalidFormatException
	 * @param cr the specific causal relation.
	 */
    public void checkCR(Node cr) throws InvalidFormatException
    {
    	Node cr_child = cr.getFirstChild();
    	while (cr_child.getNodeType() != Node.ELEMENT_NODE)
        {
    		cr_child = cr_child.getNextSibling();
        }

    	// Descends into the relation's first element and steps past its first element, the
    	// condition, to the next one. With no leading text node, the first element itself is
    	// checked.
    	cr_child = cr_child.getFirstChild();
    	int count = 0;
    	while (cr_child.getNodeType() != Node.ELEMENT_NODE)
        {
    		cr_child = cr_child.getNextSibling();
    		if (count == 0)
            {
    			cr_child = cr_child.getNextSibling();
    			count++;
            }
        }

    	Element pred = (Element) cr_child;
    	// Only the name attribute is checked, case-insensitively, against causes.
    	if (!pred.getAttribute("name").equalsIgnoreCase("causes"))
        {
            throw new InvalidFormatException("pred-cr");
        }
    }
	 
	/**
     * Return a string where the name take the form of a Golog procedure.
     * @return a string where the name take the form of a Golog procedure.
     * @throws InvalidFormatException
     * @param name the name to convert.
     * @param mode 'v' if a variable, 'a' if an action, 'p' if a parameter,
     * otherwise the name is returned unchanged.
     */
	public String NameToProlog(String name, char mode) throws InvalidFormatException
	{
        if (name == null || name.equals(""))
        {
            throw new InvalidFormatException("iriv");
        }

        // Actions and parameters must be IRIs with a fragment, and only the fragment is kept.
        // Lower case makes it a Prolog atom and upper case a Prolog variable: fragment "Book"
        // gives book for 'a' and BOOK for 'p'.
        if (mode == 'a' || mode == 'p')
        {
        	IRIFactoryImpl IRIFactory = new IRIFactoryImpl();
            IRI nameIRI = IRIFactory.create(name);
            
            // false excludes warnings, so only IRI errors reject the name.
            if (nameIRI.hasViolation(false))
            {
                throw new InvalidFormatException("iri");
            }
            
	        if (nameIRI.getRawFragment() == null)
	        {
	            throw new InvalidFormatException("irif");
	        }
	        else
	        {
	        	if (mode == 'a')
                {
	        		return nameIRI.getRawFragment().toLowerCase();
                }
	        	else
	        	{
	        		return nameIRI.getRawFragment().toUpperCase();
	        	}
	        }
        }
        else if (mode == 'v')
        {
            // Drops the first character and upper-cases the rest; a one-character name gives "".
            return name.substring(1).toUpperCase();
        }
        else
        {
        	// Any other mode, such as 'l', returns the name unchanged.
        	return name;
        }
    }
	
	/**
     * Returns the variable used in the clause being constructed.
     * @param position the position of the variable.
     * @return the variable used in the clause being constructed.
     */
    public String getVariable(int position)
    {
        // position must be below getSize(); otherwise this throws IndexOutOfBoundsException.
        return variables.get(position);
    }
	
	/**
     * Get the number of variables used on the clause being constructed.
     * @return the number of variables used on the clause being constructed.
     */
	public int getSize()
	{
        return variables.size();
    }
	
}
