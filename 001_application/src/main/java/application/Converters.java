/*
 * Converts service descriptions between WSDL, OWL-S and FLUX text on one side and WSSL XML on the
 * other. Each public static method reads one input file and builds a fresh DOM document, or hands
 * the WSSL input to DOMParser4. It writes the result next to the input under the same base name
 * with a new extension and returns a status line. The checked exceptions each method catches are
 * printed and end in "Error"; runtime exceptions reach the caller. The methods share no state
 * except def_location, where the wssl4.xsd schema is looked up, so they can be called in any
 * order.
 */
package application;

import com.predic8.wsdl.Definitions;
import com.predic8.wsdl.Operation;
import com.predic8.wsdl.PortType;
import com.predic8.wsdl.Service;
import com.predic8.wsdl.WSDLParser;

import extra.QueryPattern;
import extra.QuerySnippetFactory;
import extra.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import model.ConceptManager;

import org.apache.commons.io.FilenameUtils;
import org.apache.jena.query.Query;
import org.apache.jena.query.ResultSet;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import parser.DOMParser4;

public class Converters {
	
	/**
	 * Location of the code source (the classes folder or archive). Every schema URL below is built
	 * by appending "wssl4.xsd" to this URL's text, so the schema has to sit at that spot.
	 */
	static URL def_location = Converters.class.getProtectionDomain().getCodeSource().getLocation();
	
	/**
	 * Parses the WSDL with the predic8 parser and keeps three names: the service, and the input
	 * and output of one operation. It writes them as the name attributes of service, input and
	 * output elements under a wssl root.
	 */
	public static String WSDL2WSSL(File in) {
		
		WSDLParser parser = new WSDLParser();
		// The names start empty, so a WSDL with no service or no port type still gives elements
		// whose name is "".
		String service_name = "";
		String input_name = "";
		String output_name = "";
		
		try (InputStream targetStream = new FileInputStream(in)) {

			Definitions defs = parser.parse(targetStream);
			
			// only the first service and the first operation of the first port type are used
			for (Service service : defs.getServices()) {
				service_name = service.getName();
				break;
			}
			for (PortType pt : defs.getPortTypes()) {
				for (Operation op : pt.getOperations()) {
					// If the operation's input has no name of its own, the qualified name of the
					// message it refers to is used instead. The output on the next line follows
					// the same rule.
					input_name = op.getInput().getName()!=null?op.getInput().getName():op.getInput().getMessage().getQname().getQualifiedName();
					output_name =  op.getOutput().getName()!=null?op.getOutput().getName():op.getOutput().getMessage().getQname().getQualifiedName();
					break;
				}
				break;
			}

			SchemaFactory xsFact = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		    // An unreadable or invalid schema throws SAXException here, before any output file is
		    // touched, and the method then returns "Error".
		    Schema schema = xsFact.newSchema(new URL(def_location + "wssl4.xsd"));
		 		
		    DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
		    dbf.setNamespaceAware(true);	   
		    dbf.setIgnoringElementContentWhitespace(true);
		    dbf.setSchema(schema);
		    
		    DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();	
			
			Element rootElement = doc.createElement("wssl");
			doc.appendChild(rootElement);
			
			Element service = doc.createElement("service");
			rootElement.appendChild(service);			
			
			Attr serv_nam = doc.createAttribute("name");
			serv_nam.setValue(service_name);
			service.setAttributeNode(serv_nam);
			
			Element input = doc.createElement("input");
			rootElement.appendChild(input);			
			
			Attr input_nam = doc.createAttribute("name");
			input_nam.setValue(input_name);
			input.setAttributeNode(input_nam);

			Element output = doc.createElement("output");
			rootElement.appendChild(output);			
			
			Attr output_nam = doc.createAttribute("name");
			output_nam.setValue(output_name);
			output.setAttributeNode(output_nam);
			
			TransformerFactory  transformerFactory = TransformerFactory.newInstance();
	        Transformer transformer = transformerFactory.newTransformer();
	        DOMSource source = new DOMSource(doc);

	        // removeExtension strips only the last extension. For /data/quote.v2.wsdl the output
	        // is /data/quote.v2.wssl.
	        String filename = in.toPath().getFileName().toString();
	        String filename_withoutext = FilenameUtils.removeExtension(filename);	        
	        // toAbsolutePath comes first, so a bare relative file name still has a parent folder.
	        Path inPath = in.toPath().toAbsolutePath().getParent();
	        File out = new File(inPath.toString(), filename_withoutext + ".wssl");
	        
	        StreamResult result = new StreamResult(out);
	        // The default Transformer writes the tree as it is, without indentation. An existing
	        // file of the same name is replaced.
	        transformer.transform(source, result);		
	
			return "WSDL file converted to WSSL/XML and saved in " + out.getPath();
		
		} catch (IOException | ParserConfigurationException | SAXException | TransformerException e) {		
			e.printStackTrace();
		}
		
		return "Error";
		
	}
	
	/**
	 * Loads the OWL-S file into a ConceptManager and runs four property queries: service name,
	 * inputs, outputs and preconditions. One WSSL element is added per value found, in that order.
	 */
	public static String OWLS2WSSL(File in) {
		
		// The prefixes are registered before any query snippet is built, because the snippets
		// below use prefixed names such as "profile:serviceName".
		QueryPattern.addPrefix("profile", "http://www.daml.org/services/owl-s/1.1/Profile.owl#");
		QueryPattern.addPrefix("process", "http://www.example.org/Process.owl#");
		QueryPattern.addPrefix("xsd", "http://www.w3.org/2001/XMLSchema#");	
		QueryPattern.addPrefix("DEFAULT", "http://www.example.org/CongoTest.owl#");
		QueryPattern.addPrefix("expr", "http://www.daml.org/services/owl-s/1.1/generic/Expression.owl#");
		QueryPattern.addPrefix("swrl", "http://www.w3.org/2003/11/swrl#");
		
		ConceptManager cm = new ConceptManager(in);
		Query q = QuerySnippetFactory.getInstance().getPairOfProperty("profile:serviceName");
		ResultSet result = cm.queryModel(q.toString());
		// The "o" entry of the resulting map lists the values found. If it is absent, or the map
		// is null, the method returns "Error" before anything is built.
		HashMap<String, ArrayList<String>> res = Utilities.ResultSetToHashMap(result);
		if (res == null || !res.containsKey("o"))
			return "Error";
		// Only the first service name is kept when several are found.
		String service_name = res.get("o").get(0);
		
		SchemaFactory xsFact = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);		
		try {
		    Schema schema;			
			schema = xsFact.newSchema(new URL(def_location + "wssl4.xsd"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setIgnoringElementContentWhitespace(true);
			dbf.setSchema(schema);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();
			Element rootElement = doc.createElement("wssl");
			doc.appendChild(rootElement);
			Element service = doc.createElement("service");
			rootElement.appendChild(service);
			Attr serv_nam = doc.createAttribute("name");
			serv_nam.setValue(service_name);
			service.setAttributeNode(serv_nam);

			q = QuerySnippetFactory.getInstance().getPairOfProperty("process:hasInput");
			result = cm.queryModel(q.toString());
			// The result variables are reused for each query, and each loop reads the map of the
			// query just run.
			res = Utilities.ResultSetToHashMap(result);

			// getOrDefault makes the loop run zero times when a query finds no "o" entry. That way
			// res.get("o") is only reached when the entry exists.
			for (int i = 0; i < res.getOrDefault("o", new ArrayList<>()).size(); i++) {
				Element input = doc.createElement("input");
				rootElement.appendChild(input);
				Attr input_nam = doc.createAttribute("name");
				input_nam.setValue(res.get("o").get(i));
				input.setAttributeNode(input_nam);
			}

			q = QuerySnippetFactory.getInstance().getPairOfProperty("process:hasOutput");
			result = cm.queryModel(q.toString());
			res = Utilities.ResultSetToHashMap(result);

			for (int i = 0; i < res.getOrDefault("o", new ArrayList<>()).size(); i++) {
				Element output = doc.createElement("output");
				rootElement.appendChild(output);
				Attr output_nam = doc.createAttribute("name");
				output_nam.setValue(res.get("o").get(i));
				output.setAttributeNode(output_nam);
			}
			
			q = QuerySnippetFactory.getInstance().getPairOfProperty("process:hasPrecondition");
			result = cm.queryModel(q.toString());
			res = Utilities.ResultSetToHashMap(result);

			for (int i = 0; i < res.getOrDefault("o", new ArrayList<>()).size(); i++) {
				Element precondition = doc.createElement("precondition");
				rootElement.appendChild(precondition);
				Attr prec_nam = doc.createAttribute("name");
				prec_nam.setValue(res.get("o").get(i));
				precondition.setAttributeNode(prec_nam);
			}
			
			TransformerFactory  transformerFactory = TransformerFactory.newInstance();
	        Transformer transformer = transformerFactory.newTransformer();
	        DOMSource source = new DOMSource(doc);

	        String filename = in.toPath().getFileName().toString();
	        String filename_withoutext = FilenameUtils.removeExtension(filename);
	        Path inPath = in.toPath().toAbsolutePath().getParent();
	        // This is the same .wssl name WSDL2WSSL and FLUX2WSSL produce. Converting quote.wsdl
	        // and quote.owl in one folder writes quote.wssl twice, and the second run replaces the
	        // first.
	        File out = new File(inPath.toString(), filename_withoutext + ".wssl");
	        
	        StreamResult res_stream = new StreamResult(out);
	        transformer.transform(source, res_stream);
	        
	        return "OWL-S file converted to WSSL and saved in " + out.getPath();
			
		} catch (MalformedURLException | SAXException | ParserConfigurationException | TransformerException e) {
			e.printStackTrace();
		}
		
		return "Error";		
	}
	
	/**
	 * Reads FLUX clauses one line at a time and uses only lines that start with poss,
	 * state_update, ab_state_update or causes. Service, input, output and causal elements are
	 * appended as their lines are read. Preconditions and postconditions are first gathered into
	 * lists and written after the last line, so they follow everything else in the document.
	 */
	public static String FLUX2WSSL(File in) {
		
		List<String> list = new ArrayList<String>();
		// pres/pre_vars and posts/posts_vars are parallel lists: entry i of each variable list
		// belongs to entry i of its predicate list. Every add below keeps each pair the same
		// length.
		List<String> pres = new ArrayList<String>();
		List<String> pre_vars = new ArrayList<String>();
		List<String> posts = new ArrayList<String>();
		List<String> posts_vars = new ArrayList<String>();
		
		String line;
				
		SchemaFactory xsFact = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		
	    try (Stream<String> stream = Files.lines(in.toPath())) {
	        // The whole file is read into memory first. Files.lines decodes it as UTF-8.
	        list = stream.collect(Collectors.toList());
	        
		    Schema schema = xsFact.newSchema(new URL(def_location + "wssl4.xsd"));		 		
		    
		    DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
		    dbf.setNamespaceAware(true);	   
		    dbf.setIgnoringElementContentWhitespace(true);
		    dbf.setSchema(schema);
		    
		    DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();	
			
			Element rootElement = doc.createElement("wssl");
			doc.appendChild(rootElement);
	        
	        Element service, input, output, precondition, postcondition;
	        
			Attr serv_nam, input_nam, output_nam, prec_nam, post_nam;
	        
	        // Each line is matched on its own with startsWith. A clause must begin at the first
	        // column and be read from one line, since only that line is examined.
	        for (int i = 0; i < list.size(); i++) {
	        	line = list.get(i);      	
	        	
	        	// poss clause: service name, inputs and preconditions
	        	if (line.startsWith("poss")) {
	        		
	        		// The service name lies between the first and second "(". For "poss(buy(X),Z)
	        		// :- ..." that is indexes 5 to 8, giving "buy".
	        		int first = line.indexOf("(");
	        		String service_t = line.substring(first+1, line.indexOf("(", first+1));
	        		
	        		service = doc.createElement("service");
	    			rootElement.appendChild(service);			
	    			
	    			serv_nam = doc.createAttribute("name");
	    			serv_nam.setValue(service_t);
	    			service.setAttributeNode(serv_nam);
	        		
	        		// Without ":-", indexOf gives -1, so rhs becomes the line minus its first
	        		// character.
	        		String rhs = line.substring(line.indexOf(":-")+2).trim();
	        		
	        		// Splitting on every comma also cuts inside terms: " holds(hasinput(Card),Z)"
	        		// gives " holds(hasinput(Card)" and "Z)". Only the pieces containing "holds"
	        		// are read.
	        		List<String> inps_pres = Arrays.asList(rhs.split(","));
	        		
	        		boolean is_not = false;
	        		
	        		for (String val : inps_pres) {
	        		    if (!val.contains("holds")) {
	        		        continue;
	        		    }
	        		    else if (val.contains("hasinput")) {
	        		    	first = val.indexOf("(");
	        		    	// For " holds(hasinput(Card)" the name runs from after the second "("
	        		    	// (index 16) to the first ")" (index 20). That gives "card", which is
	        		    	// stored as "wssl#card".
	        		    	String input_t = val.substring(val.indexOf("(", first+1)+1, val.indexOf(")")).toLowerCase();
	        		    	
	        		    	input = doc.createElement("input");
							rootElement.appendChild(input);							
							input_nam = doc.createAttribute("name");
							input_nam.setValue("wssl#" + input_t);
							input.setAttributeNode(input_nam);	
	        		    }
	        		    else {
	        		    	// A piece starting with "not" is negated, and its first five characters
	        		    	// are dropped before the name is read.
	        		    	if (val.trim().startsWith("not")) {
	        		    		is_not = true;
	        		    		val = val.substring(5);
	        		    	}
	        		    	first = val.indexOf("(");
	        		    	// For " holds(owns(X)" first is 6, so the predicate runs from index 7
	        		    	// up to the next "(" at 11, giving "owns".
	        		    	String pred_t = val.substring(val.indexOf("(", first)+1, val.indexOf("(", first+1)).toLowerCase();
	        		    	
	        		    	if (is_not) {
	        		    		// The "not " prefix is how negation reaches the precondition loop,
	        		    		// which strips these four characters again. No name holds a space,
	        		    		// so a predicate whose own name starts with "not" stays plain.
	        		    		pres.add("not " + pred_t);
	        		    	}
	        		    	else {
	        		    		pres.add(pred_t);	  
	        		    	}
	        		    	
	        		    	// The flag is cleared after each piece, so a negation applies only to
	        		    	// the piece that carried it.
	        		    	is_not = false;
	        		    	
	        		    	// The variable runs from the "(" found after first+2 (the predicate's
	        		    	// own) to the first ")". In " holds(owns(X)" that is "X", stored as
	        		    	// "x".
	        		    	String var_t = val.substring(val.indexOf("(", first+2)+1, val.indexOf(")")).toLowerCase();
	        		    	pre_vars.add(var_t);
	        		    }	        		  
	        		}	        	
	        		
	        	}
	        	// state_update clause: outputs and postconditions
	        	else if (line.startsWith("state_update")) {
	        		
	        		String rhs = line.substring(line.indexOf(":-")+2).trim();
	        		
	        		// Only the first bracketed list after ":-" is read. For
	        		// "update(Z1,[owns(X),hasoutput(R)],[],Z2)" this gives "owns(X),hasoutput(R)".
	        		String upd = rhs.substring(rhs.indexOf("[")+1, rhs.indexOf("]")).trim();
	        		
	        		// The regex splits on the literal "),", which drops the closing parenthesis
	        		// from every piece but the last. The example above becomes "owns(X" and
	        		// "hasoutput(R)", and the next line restores the ")".
	        		List<String> outs_posts = Arrays.asList(upd.split("[)],"));
	        		
	        		for (String val : outs_posts) {
	        			if (!val.endsWith(")"))
	        				val = val + ")";
	        		    if (val.contains("hasoutput")) {
	        		    	
	        		    	// "hasoutput(R)" yields "r", stored as "wssl#r".
	        		    	String output_t = val.substring(val.indexOf("(")+1, val.indexOf(")")).toLowerCase();
	        		    	
	        		    	output = doc.createElement("output");
							rootElement.appendChild(output);							
							output_nam = doc.createAttribute("name");
							output_nam.setValue("wssl#" + output_t);
							output.setAttributeNode(output_nam);	
	        		    }
	        		    else {
	        		    	
	        		    	int first = val.indexOf("(");
	        		    	// "owns(X)" gives predicate "owns" and variable "x".
	        		    	String pred_t = val.substring(0,first).toLowerCase();
	        		    	posts.add(pred_t);	        		    	
	        		    	String var_t = val.substring(first+1, val.indexOf(")")).toLowerCase();
	        		    	posts_vars.add(var_t);
	        		    }	        		  
	        		}
	        		
	        	}
	        	else if (line.startsWith("ab_state_update")) {
	        		// Takes the text between the last comma and the last "(", trimmed. A line
	        		// ending ", paid(P))." gives "paid".
	        		String acc_pred = line.substring(line.lastIndexOf(",")+1, line.lastIndexOf("(")).trim();
	        		posts.add(acc_pred);
    		    	// The variable is always "q" here, so posts_vars stays the same length as
    		    	// posts.
    		    	posts_vars.add("q");
	        	}
	        	// causes clause: causal ramification
	        	else if (line.startsWith("causes")) {
	        		
	        		// The arguments are the text between the first "(" and the last ")", split on
	        		// commas and read by position.
	        		String par = line.substring(line.indexOf("(")+1, line.lastIndexOf(")")).trim();
	        		List<String> params = Arrays.asList(par.split(","));
	        		
	        		Element causal = doc.createElement("causal");
		            rootElement.appendChild(causal);
		            
		            Attr caus_nam = doc.createAttribute("name");
		            caus_nam.setValue("ramif");
		            causal.setAttributeNode(caus_nam);	        		
		            
		            Element implies = doc.createElement("implies");
		            causal.appendChild(implies);
		            
		            Element truel = doc.createElement("true");
		            implies.appendChild(truel);
		            
		            Element predicate = doc.createElement("predicate");
		            implies.appendChild(predicate);
		            
		            Attr pred_name = doc.createAttribute("name");
		            pred_name.setValue("causes");
		            predicate.setAttributeNode(pred_name);	
		            		            
		            
		            String[] list_strs;
		            int index = 0;
		            
		            for (String param : params) {
		            	param = param.trim();
		            	// The text at positions 0 and 2 is ignored: they always become "?z" and
		            	// "?n".
		            	if (index == 0) {
	        				Element var = doc.createElement("var");
	        		    	predicate.appendChild(var);	        		    	
	        		    	Attr var_name = doc.createAttribute("name");
			    			var_name.setValue("?z");
			    			var.setAttributeNode(var_name);	        				
	        			}
	        			else if (index == 1) {			        				    
	        				// Position 1 becomes a term typed by the first postcondition collected
	        				// so far. A state_update or ab_state_update line must come earlier in
	        				// the file, or posts.get(0) throws IndexOutOfBoundsException, which
	        				// this method does not catch.
	        				Element term = doc.createElement("term");
	        				predicate.appendChild(term);
	        				
	        				Attr term_type = doc.createAttribute("type");
			    			term_type.setValue("?wssl#" + posts.get(0));
			    			term.setAttributeNode(term_type);
		        		    
		        		    Element var = doc.createElement("var");
    				    	term.appendChild(var);	        		    	
    				    	Attr var_name = doc.createAttribute("name");
		        		    var_name.setValue("?" + posts_vars.get(0));
		        		    var.setAttributeNode(var_name);
	        			}
	        			else if (index == 2) {
	        				Element var = doc.createElement("var");
	        		    	predicate.appendChild(var);	        		    	
	        		    	Attr var_name = doc.createAttribute("name");
			    			var_name.setValue("?n");
			    			var.setAttributeNode(var_name);	        				
	        			}
	        			else if (param.length() == 1){			        				
	        				Element var = doc.createElement("var");
	        		    	predicate.appendChild(var);	        		    	
	        		    	Attr var_name = doc.createAttribute("name");
			    			var_name.setValue("?" + param.toLowerCase());
			    			var.setAttributeNode(var_name);
	        			} 
	        			else if (param.startsWith("[")) {
	        				
	        				Element plus = doc.createElement("plus");
	        				predicate.appendChild(plus);
	        				
	        				// list parameter of the form [Head|Tail]
	        				list_strs = new String[]{"",""};
	        				// For "[owns(X)|Z]" the head "owns(X)" becomes a term typed
	        				// "?wssl#owns" holding variable "?x", and the tail "Z" becomes "?z".
	        				list_strs[0] = param.substring(1, param.indexOf("|")); 
	        				// Only the text up to the first "]" is used. An argument without "|"
	        				// or "]" makes substring throw.
	        				list_strs[1] = param.substring(param.indexOf("|")+1, param.indexOf("]"));
	        				for (String list_str : list_strs) {	        					
	        					if (list_str.contains("(")) {
	        						String pred_str = list_str.substring(0, list_str.indexOf("("));
	        						String var_str = list_str.substring(list_str.indexOf("(") + 1, list_str.indexOf(")")).toLowerCase();
	        						
	        						Element term = doc.createElement("term");
	        						plus.appendChild(term);
	        						
	        						Attr term_type = doc.createAttribute("type");
	        		    			term_type.setValue("?wssl#" + pred_str);
	        		    			term.setAttributeNode(term_type);
	        		        		
	    					    	Element var = doc.createElement("var");
	    					    	term.appendChild(var);	        		    	
	    					    	Attr var_name = doc.createAttribute("name");
	    					    	var_name.setValue("?" + var_str.toLowerCase());
	    					    	var.setAttributeNode(var_name);
	        					}
	        					else {
	        						Element var = doc.createElement("var");
		    				    	plus.appendChild(var);	        		    	
		    				    	Attr var_name = doc.createAttribute("name");
		    				        var_name.setValue("?" + list_str.toLowerCase());
		    				        var.setAttributeNode(var_name);
	        					}
	        				}		        				
	        			} 
	        			else {			        				
	        				Element term = doc.createElement("term");
	        				predicate.appendChild(term);
	        				
	        				Attr term_type = doc.createAttribute("type");
			    			term_type.setValue("?wssl#" + posts.get(0));
			    			term.setAttributeNode(term_type);
		        		    
		        		    Element var = doc.createElement("var");
    				    	term.appendChild(var);	        		    	
    				    	Attr var_name = doc.createAttribute("name");
		        		    var_name.setValue("?" + posts_vars.get(0));
		        		    var.setAttributeNode(var_name);
	        			}
		            	
		            	index++;
		            }		            
	        	}
	        	
	        }
	        
	        // With one precondition the holds element sits directly under precondition. With more
	        // than one, they are grouped under an "and".
	        if (pres.size()>0) {
	        	precondition = doc.createElement("precondition");
				rootElement.appendChild(precondition);
				
				prec_nam = doc.createAttribute("name");
				prec_nam.setValue("prec");
				precondition.setAttributeNode(prec_nam);
				
				Element pre_root = precondition;
				Element not, holds, term, var, and;
				Attr holds_state, term_type, var_name;
				
				if (pres.size()>1) {
	        		and = doc.createElement("and");
	        		precondition.appendChild(and);	
	        		pre_root = and;
	        	}
				
				// index walks pre_vars in step with pres, pairing each predicate with the variable
				// read from the same piece.
				int index = 0;
	        	for (String pred_name : pres) {
	        		
	        		holds = doc.createElement("holds");
	        		if (pred_name.startsWith("not ")) {
	        			not = doc.createElement("not");
			        	pre_root.appendChild(not);
			        	not.appendChild(holds);
			        	pred_name = pred_name.substring(4);
	        		}
	        		else
	        			pre_root.appendChild(holds);
	        		
	        		holds_state = doc.createAttribute("state");
	        		// Every holds element refers to the state "?z_in".
	        		holds_state.setValue("?z_in");
	        		holds.setAttributeNode(holds_state);
	        		
	        		term = doc.createElement("term");
    				holds.appendChild(term);
	        		
	        		term_type = doc.createAttribute("type");
			    	term_type.setValue("?wssl#" + pred_name);
			    	term.setAttributeNode(term_type);
			    			    	
    		    	var = doc.createElement("var");
    		    	term.appendChild(var);	        		    	
    		    	var_name = doc.createAttribute("name");
    		    	var_name.setValue("?" + pre_vars.get(index));
    			  	var.setAttributeNode(var_name);
	        		
	        		index++;
	        	}
	        }
	        
	        // With one postcondition the result is just ?z_out = ?z_in plus term(posts[0]). With
	        // two or more, an "or" is built: first an exists branch for posts[1], then that same
	        // equality as its second branch. Entries past index 1 are not written.
	        if (posts.size()>0) {
	        	postcondition = doc.createElement("postcondition");
				rootElement.appendChild(postcondition);
				
				post_nam = doc.createAttribute("name");
				post_nam.setValue("post"); 
				postcondition.setAttributeNode(post_nam);
				
				Element post_root = postcondition, exists, equal, term, var, plus, predicate, or;
				Attr var_name, term_type, pred_name;
				
				if (posts.size()>1) {
	        		or = doc.createElement("or");
	        		postcondition.appendChild(or);	
	        		post_root = or;	        	
		        	exists = doc.createElement("exists");
		        	or.appendChild(exists);
		        	
		        	// For posts ["owns","paid"] and posts_vars ["x","q"], this branch binds "?q"
		        	// and asserts Acc(term paid ?q, ?z_in) together with ?z_out = ?z_in.
		        	var = doc.createElement("var");
		        	exists.appendChild(var);	        		    	
			    	var_name = doc.createAttribute("name");
 		    		var_name.setValue("?" + posts_vars.get(1));
 		    		var.setAttributeNode(var_name);
 		    		
 		    	    predicate = doc.createElement("predicate");
 		            exists.appendChild(predicate);
 		            
 		            pred_name = doc.createAttribute("name");
 		            pred_name.setValue("Acc");
 		            predicate.setAttributeNode(pred_name);	
 		            
 		           	term = doc.createElement("term");
				    predicate.appendChild(term);	        		    	
				    term_type = doc.createAttribute("type");
		    		   term_type.setValue("?wssl#" + posts.get(1));
		    		term.setAttributeNode(term_type);
  		    		
  		    		var = doc.createElement("var");
  		    	    term.appendChild(var);	        		    	
  		    	    var_name = doc.createAttribute("name");
	    		    var_name.setValue("?" + posts_vars.get(1));
	    		    var.setAttributeNode(var_name);
 		    		 		            
		            var = doc.createElement("var");
  					predicate.appendChild(var);
  					var_name = doc.createAttribute("name");
  					var_name.setValue("?z_in");
  					var.setAttributeNode(var_name);
  					
	        		equal = doc.createElement("equal");
		        	exists.appendChild(equal);
		        	
		        	var = doc.createElement("var");
  					equal.appendChild(var);
  					var_name = doc.createAttribute("name");
  					var_name.setValue("?z_out");
  					var.setAttributeNode(var_name);
  					
  					var = doc.createElement("var");
  					equal.appendChild(var);
  					var_name = doc.createAttribute("name");
  					var_name.setValue("?z_in");
  					var.setAttributeNode(var_name);		            
		        	
	        	}
				// This element is built in both cases. It goes under postcondition when there is
				// one postcondition, and under the "or" when there are more.
				equal = doc.createElement("equal");
	        	post_root.appendChild(equal);
				var = doc.createElement("var");
	   			equal.appendChild(var);
	   			var_name = doc.createAttribute("name");
	   			var_name.setValue("?z_out");
	   			var.setAttributeNode(var_name);	   			
	   			plus = doc.createElement("plus"); 
	   			equal.appendChild(plus);	   		
	   			var = doc.createElement("var");
	   			plus.appendChild(var);	        		    	
	   			var_name = doc.createAttribute("name");
	   		    var_name.setValue("?z_in");
	   		    var.setAttributeNode(var_name);	    
	   		    term = doc.createElement("term");
			    plus.appendChild(term);	        		    	
			    term_type = doc.createAttribute("type");
	   		   	term_type.setValue("?wssl#" + posts.get(0));
	   		    term.setAttributeNode(term_type);
		    		
		    	var = doc.createElement("var");
		    	term.appendChild(var);	        		    	
		    	var_name = doc.createAttribute("name");
 		    	var_name.setValue("?" + posts_vars.get(0));
  		    	var.setAttributeNode(var_name);		    		
	        }
	        
	        TransformerFactory  transformerFactory = TransformerFactory.newInstance();
	        Transformer transformer = transformerFactory.newTransformer();
	        DOMSource source = new DOMSource(doc);

	        String filename = in.toPath().getFileName().toString();
	        String filename_withoutext = FilenameUtils.removeExtension(filename);
	        Path inPath = in.toPath().toAbsolutePath().getParent();
	        File out = new File(inPath.toString(), filename_withoutext + ".wssl");
	        
	        StreamResult res_stream = new StreamResult(out);
	        transformer.transform(source, res_stream);
	        
	        return "FLUX file converted to WSSL and saved in " + out.getPath();
	        
	        
	    } catch (IOException | SAXException | ParserConfigurationException | TransformerException e) {
	    	e.printStackTrace();
	    }
	    
	    return "Error";
		
		
		
	}
	
	/**
	 * Has DOMParser4 parse and schema-check the WSSL, then writes the FLUX clauses to a .pl file
	 * beside the input. The writes happen in this order, all on the same path: preconditions with
	 * inputs, then postconditions with outputs, then causal rules.
	 */
	public static String WSSL2FLUX(File in) {
		
		DOMParser4 pr = new DOMParser4();
		
		try {
			
	    	URL schema = new URL(def_location + "wssl4.xsd");
	    	URL wssl = in.toURI().toURL();
	    	
	    	// A false result from parse ends the method before any output is written.
	    	if (!pr.parse(wssl, schema))
	    		return "Error";

	        String filename = in.toPath().getFileName().toString();
	        String filename_withoutext = FilenameUtils.removeExtension(filename);        
	        // spec.wssl in /data gives /data/spec.pl.
	        Path outPath = Paths.get(in.toPath().toAbsolutePath().getParent().toString(), filename_withoutext + ".pl");
	    	
	    	// The outputs are fetched before writePre because that method needs their count.
	    	NodeList outpList = pr.getOutp();
	    	NodeList preList = pr.getPre();	
	    	
	    	pr.writePre(pr.getInp(), preList, outpList.getLength(), outPath);
	    	
	    	NodeList postList = pr.getPost();

	    	pr.writePost(outpList, postList, outPath);
	    	
	    	NodeList CRList = pr.getCR();	    	
	    	
	    	// writeCR runs only when the document has causal rules.
	    	if (CRList.getLength() > 0)
	    		pr.writeCR(CRList, outPath);
	    	
	    	return "WSSL file converted to FLUX and saved in " + outPath.toString();
			
		} catch (ParserConfigurationException | SAXException | IOException  e) {
			e.printStackTrace();
		}
		
		return "Error";
	}
	
	/**
	 * Builds a WSDL skeleton from a schema-checked WSSL file. It holds a service, a portType named
	 * after it, and one input and one output per WSSL input and output.
	 */
	public static String WSSL2WSDL(File in) {
		
		DOMParser4 pr = new DOMParser4();
		
		try {
			
	    	URL schema = new URL(def_location + "wssl4.xsd");
	    	URL wssl = in.toURI().toURL();
	    	
	    	if (!pr.parse(wssl, schema))
	    		return "Error";

	    	// Takes the text of the service element's first attribute node. With only a name
	    	// attribute, that is the service name.
	    	String service_name = pr.getService().getAttributes().item(0).getTextContent();
	    	
			SchemaFactory xsFact = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		    Schema schema_wsdl = xsFact.newSchema(new URL(def_location + "wssl4.xsd"));
		 		
		    DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
		    dbf.setNamespaceAware(true);	   
		    dbf.setIgnoringElementContentWhitespace(true);
		    dbf.setSchema(schema_wsdl);
		    
		    DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();	
			
			// The prefixed names are made with plain createElement, and the namespace is declared
			// by ordinary attributes. The serialised text therefore carries the wsdl prefix and
			// both declarations as written.
			Element rootElement = doc.createElement("wsdl:definitions");
			doc.appendChild(rootElement);

			Attr xmlns1 = doc.createAttribute("xmlns:wsdl");
			xmlns1.setValue("http://schemas.xmlsoap.org/wsdl/");
			rootElement.setAttributeNode(xmlns1);
			
			Attr xmlns2 = doc.createAttribute("xmlns");
			xmlns2.setValue("http://schemas.xmlsoap.org/wsdl/");
			rootElement.setAttributeNode(xmlns2);			
			
			Element service = doc.createElement("wsdl:service");
			rootElement.appendChild(service);			
			
			Attr serv_nam = doc.createAttribute("name");
			serv_nam.setValue(service_name);
			service.setAttributeNode(serv_nam);
			
			Element portType = doc.createElement("wsdl:portType");
			rootElement.appendChild(portType);			
			
			Attr port_nam = doc.createAttribute("name");
			// A service "Shop" gives a port type "ShopPT".
			port_nam.setValue(service_name + "PT");
			portType.setAttributeNode(port_nam);
	    	
	    	NodeList inputs = pr.getInp();
	    	
	    	for (int i = 0; i < inputs.getLength(); i++) {
	    		
	    		// As for the service, each name is the text of the element's first attribute node.
	    		String input_name = inputs.item(i).getAttributes().item(0).getTextContent();
	    		
	    		Element input = doc.createElement("wsdl:input");
				portType.appendChild(input);						
				Attr input_nam = doc.createAttribute("name");
				input_nam.setValue(input_name);
				input.setAttributeNode(input_nam);
	    	
	    	}
	    	
	    	NodeList outputs = pr.getOutp();
	    	
	    	for (int i = 0; i < outputs.getLength(); i++) {
	    		
	    		String output_name = outputs.item(i).getAttributes().item(0).getTextContent();
	    		
	    		Element output = doc.createElement("wsdl:output");
				portType.appendChild(output);						
				Attr output_nam = doc.createAttribute("name");
				output_nam.setValue(output_name);
				output.setAttributeNode(output_nam);
	    	
	    	}
			
			TransformerFactory  transformerFactory = TransformerFactory.newInstance();
	        Transformer transformer = transformerFactory.newTransformer();
	        DOMSource source = new DOMSource(doc);

	        String filename = in.toPath().getFileName().toString();
	        String filename_withoutext = FilenameUtils.removeExtension(filename);        
	        Path inPath = in.toPath().toAbsolutePath().getParent();
	        // shop.wssl gives shop.wsdl in the same folder, replacing any file already there.
	        File out = new File(inPath.toString(), filename_withoutext + ".wsdl");
	        
	        StreamResult result = new StreamResult(out);
	        transformer.transform(source, result);	        
				    	
	    	return "WSSL file converted to WSDL and saved in " + out.getPath();
			
		} catch (ParserConfigurationException | SAXException | IOException | TransformerException e) {
			e.printStackTrace();
		}
		
		return "Error";
		
	}
}
