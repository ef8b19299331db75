/*
 * Converts service descriptions between formats: WSDL, OWL-S and FLUX inputs become a WSSL XML
 * document, and a WSSL document becomes FLUX or WSDL. Each public static method takes the input
 * file, pulls out names and conditions, builds a DOM tree by hand, and writes it beside the input
 * under the same base name with a new extension. The only shared state is def_location, to which
 * "wssl4.xsd" is appended to find the schema. The two WSSL readers hand parsing and validation to
 * DOMParser4 and read its getters only after its parse call succeeds. Each method returns a status
 * message with the output path, or "Error" after printing any caught exception.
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
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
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
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import parser.DOMParser4;

public class Converters {
	/**
	 * The schema URL is built by plain string concatenation, so wssl4.xsd is looked up as the text
	 * of this location followed directly by the file name; a classes directory URL ending in "/"
	 * gives that directory's wssl4.xsd.
	 */
	static URL def_location = Converters.class.getProtectionDomain().getCodeSource().getLocation(); 

	//Input file WSDL param
	public static String WSDL2WSSL(File inputFile)
	{
		// Only the first service, the first port type and the first operation of that port type
		// are read; when any of them is missing, the matching names stay "" and the elements are
		// still written with empty name attributes.
		WSDLParser parser = new WSDLParser();
		Definitions defs = null;
		String svcName = "", input_n= "", output_n = "";
		try (FileInputStream stream = new FileInputStream(inputFile)) {
			defs = parser.parse(stream);
			Iterator<Service> iterSvc = defs.getServices().iterator();
			if (iterSvc.hasNext()) {
				svcName = iterSvc.next().getName();
				Iterator<PortType> iterPT = defs.getPortTypes().iterator();
				if (iterPT.hasNext()) {
					Iterator<Operation> iterOp = iterPT.next().getOperations().iterator();
					if (iterOp.hasNext()) {
						Operation op = iterOp.next();
						// When the input has no name of its own, the qualified name of its message
						// is used instead; the output name on the next line follows the same rule.
						input_n = op.getInput().getName()!=null? op.getInput().getName() : op.getInput().getMessage().getQname().getQualifiedName();
						output_n = op.getOutput().getName() != null? op.getOutput().getName() : op.getOutput().getMessage().getQname().getQualifiedName();
					}
				}
			}
			
			// Loading the schema fails with SAXException or IOException when wssl4.xsd cannot be
			// read, and the method then returns "Error" before any output file is created.
			SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			Schema schema = sf.newSchema(new URL(def_location+"wssl4.xsd"));  
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			dbFactory.setIgnoringElementContentWhitespace(true);
			dbFactory.setSchema(schema);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.newDocument();
			
			// root element
			Element rootElement = doc.createElement("wssl");
			// The WSSL root holds service, input and output as sibling elements; input and output
			// are not nested inside service.
			doc.appendChild(rootElement);

			// service element
			Element staff = doc.createElement("service");
			rootElement.appendChild(staff);

			// set attribute to service element
			Attr attr = doc.createAttribute("name");
			attr.setValue(svcName);
			staff.setAttributeNode(attr);
			
			// input element
			Element input = doc.createElement("input");
			rootElement.appendChild(input);
			
			attr = doc.createAttribute("name"); // set attribute to input element
			attr.setValue(input_n);
			input.setAttributeNode(attr);
			
			// output element
			Element output = doc.createElement("output");
			rootElement.appendChild(output);
			
			attr = doc.createAttribute("name"); // set attribute to output element
			attr.setValue(output_n);
			output.setAttributeNode(attr);
			
			// A transformer created without a stylesheet copies the DOM tree to the output as it
			// is, with no output properties set.
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			// "svc.wsdl" gives "svc", and the result is written as svc.wssl in the input's own
			// directory.
			String basename = FilenameUtils.removeExtension(inputFile.toPath().getFileName().toString()); //Extract just the name without the file extension.
			// Taking the parent of the absolute path lets a bare file name such as "svc.wsdl"
			// still resolve to the working directory.
			Path parentPath = inputFile.toPath().toAbsolutePath().getParent(); 
			File fileW = new File(parentPath.toString(), basename+".wssl");
			StreamResult result = new StreamResult(fileW);

			// An existing .wssl file with the same base name is overwritten.
			transformer.transform(source, result);
			return "WSDL file converted to WSSL/XML and saved in "+fileW.getPath();
		} catch (IOException | ParserConfigurationException | SAXException | TransformerException e) {
			// Every caught failure is only printed, and control falls through to the "Error"
			// return below.
			e.printStackTrace();
		}
		return "Error";
	}
	
	//Input file OWL-S param
	public static String OWLS2WSSL(File inputFile)
	{
		// The prefixes are registered before any query is built, because the property names
		// queried below, such as "profile:serviceName" and "process:hasInput", are written with
		// these prefixes.
		QueryPattern.addPrefix("profile", "http://www.daml.org/services/owl-s/1.1/Profile.owl#");
		QueryPattern.addPrefix("process", "http://www.example.org/Process.owl#");
		QueryPattern.addPrefix("xsd", "http://www.w3.org/2001/XMLSchema#");
		QueryPattern.addPrefix("DEFAULT","http://www.example.org/CongoTest.owl#");
		QueryPattern.addPrefix("expr", "http://www.daml.org/services/owl-s/1.1/generic/Expression.owl#");
		QueryPattern.addPrefix("swrl","http://www.w3.org/2003/11/swrl#");
		
		// The model is loaded once from the input file and then queried four times: service name,
		// inputs, outputs and preconditions.
		ConceptManager cm = new ConceptManager(inputFile);
		// The first value in the "o" column is taken as the service name.
		HashMap<String, ArrayList<String>> svc = Utilities.ResultSetToHashMap(cm.queryModel(QuerySnippetFactory.getInstance().getPairOfProperty("profile:serviceName").toString()));
		// A missing result map or a result without an "o" column ends the method with "Error"
		// before any document or file is made.
		if (svc == null || !svc.containsKey("o"))
			return "Error";
		String svcName = svc.get("o").get(0);
		
		SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		try 
		{
			Schema schema = sf.newSchema(new URL(def_location+"wssl4.xsd"));  
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			dbFactory.setIgnoringElementContentWhitespace(true);
			dbFactory.setSchema(schema);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.newDocument();
			
			// root element
			Element rootElement = doc.createElement("wssl");
			doc.appendChild(rootElement);

			// service elements
			Element service = doc.createElement("service");
			rootElement.appendChild(service);

			// set attribute to service element
			Attr attr = doc.createAttribute("name");
			attr.setValue(svcName);
			service.setAttributeNode(attr);
			
			//Inputs
			HashMap<String, ArrayList<String>> input = Utilities.ResultSetToHashMap(
					cm.queryModel(QuerySnippetFactory.getInstance().getPairOfProperty("process:hasInput").toString()));
			
			// getOrDefault gives an empty list when the "o" column is absent, so the loop runs
			// zero times; the get("o") inside the loop is reached only when the column exists, and
			// each value becomes one input element.
			for (int i=0; i < input.getOrDefault("o", new ArrayList<>()).size(); i++)
			{
				Element eleInput = doc.createElement("input");
				rootElement.appendChild(eleInput);
				
				attr = doc.createAttribute("name");
				attr.setValue(input.get("o").get(i));
				eleInput.setAttributeNode(attr);
			}

			//Outputs
			HashMap<String, ArrayList<String>> output = Utilities.ResultSetToHashMap(
					cm.queryModel(QuerySnippetFactory.getInstance().getPairOfProperty("process:hasOutput").toString()));
					
			// Outputs follow the same pattern as inputs: one output element per value in the "o"
			// column, in result order.
			for (int i=0; i < output.getOrDefault("o", new ArrayList<>()).size(); i++)
			{
				Element eleOutput = doc.createElement("output");
				rootElement.appendChild(eleOutput);
				
				attr = doc.createAttribute("name"); // set attribute to output element
				attr.setValue(output.get("o").get(i));
				eleOutput.setAttributeNode(attr);
			}
			
			//Preconditions
			HashMap<String, ArrayList<String>> precond = Utilities.ResultSetToHashMap(
					cm.queryModel(QuerySnippetFactory.getInstance().getPairOfProperty("process:hasPrecondition").toString()));

			// Each precondition value becomes one precondition element carrying only its name,
			// with no nested condition structure.
			for (int i=0; i < precond.getOrDefault("o", new ArrayList<>()).size(); i++)
			{
				Element elePrecond = doc.createElement("precondition");
				rootElement.appendChild(elePrecond);
				
				attr = doc.createAttribute("name"); // set attribute to precondition element
				attr.setValue(precond.get("o").get(i));
				elePrecond.setAttributeNode(attr);
			}
					
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			String basename = FilenameUtils.removeExtension(inputFile.toPath().getFileName().toString()); //Extract just the name without the file extension.
			Path parentPath = inputFile.toPath().toAbsolutePath().getParent(); 
			File fileW = new File(parentPath.toString(), basename+".wssl");
			StreamResult result = new StreamResult(fileW);

			transformer.transform(source, result);
			return "OWL-S file converted to WSSL and saved in "+fileW.getPath();
		} catch (MalformedURLException | SAXException | ParserConfigurationException | TransformerException e) {
			e.printStackTrace();
		}
		return "Error";
	}
	
	//Input file FLUX param
	public static String FLUX2WSSL(File inputFile)
	{
		// pre_text and tar_text are parallel lists, holding each precondition name and its
		// variable at the same index; post_text and vpost_text pair each postcondition name with
		// its variable in the same way.
		List<String> lines = new ArrayList<>();
		String[] srcs;
		List<String> others = new ArrayList<>();
		List<String> pre_text = new ArrayList<>();
		List<String> tar_text = new ArrayList<>();
		List<String> post_text = new ArrayList<>();
		List<String> vpost_text = new ArrayList<>();
		SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		
		// All lines are read before any element is built, and they are handled in file order; a
		// causes line reads post_text.get(0), so a state_update or ab_state_update line must come
		// earlier in the file.
		try(Stream<String> stream = Files.lines(inputFile.toPath()))
		{
			lines = stream.collect(Collectors.toList());
			
			Schema schema = sf.newSchema(new URL(def_location+"wssl4.xsd"));  
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			dbFactory.setIgnoringElementContentWhitespace(true);
			dbFactory.setSchema(schema);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.newDocument();
			
			// root element
			Element rootElement = doc.createElement("wssl");
			doc.appendChild(rootElement);
			
			for(String item : lines)
			{
				
				// The service name is the text between the first "(" and the next "("; for
				// "poss(book(X),Z) :- ..." the indexes 4 and 9 give "book".
				if(item.startsWith("poss"))
				{	

					String name = item.substring(item.indexOf("(")+1, item.indexOf("(", item.indexOf("(")+1));	
					// service element
					Element service = doc.createElement("service");
					rootElement.appendChild(service);

					// set attribute to service element
					Attr attr = doc.createAttribute("name");
					attr.setValue(name);
					service.setAttributeNode(attr);
					
					// The rule body after ":-" is split on every comma, including commas inside
					// arguments, so "holds(hasinput(x), z)" becomes "holds(hasinput(x)" and " z)";
					// only pieces containing "holds" are used.
					srcs = item.substring(item.indexOf(":-")+2).trim().split(","); 
					others = Arrays.asList(srcs);
					boolean negate = false;
					for (String i : others)
					{
						if (i.contains("holds"))
						{
							if (i.contains("hasinput")){
								// The input name runs from just after the second "(" to the first
								// ")"; in "holds(hasinput(x)" the indexes 14 and 16 give "x",
								// which is written as "wssl#x".
								name = i.substring(i.indexOf("(", i.indexOf("(")+1)+1, i.indexOf(")")).toLowerCase();
								Element input = doc.createElement("input");
								rootElement.appendChild(input);
								
								attr = doc.createAttribute("name"); // set attribute to input element
								attr.setValue("wssl#"+name);
								input.setAttributeNode(attr);
							}
							else{
								// The "not" check runs on the trimmed piece, but the first five
								// characters are removed from the untrimmed piece before the name
								// is parsed.
								if (i.trim().startsWith("not"))
								{
									negate = true;
									i = i.substring(5);
								}
								int tmp1 = i.indexOf("(");
								// For "holds(instock(x)" tmp1 is 5, the next "(" is at 13, so the
								// name is "instock"; the variable on the following line runs from
								// after that "(" to the first ")", giving "x".
								name = i.substring(i.indexOf("(", tmp1)+1, i.indexOf("(", tmp1+1)).toLowerCase();
								if (negate)
									pre_text.add("not "+name);
								else
									pre_text.add(name);
								tar_text.add(i.substring(i.indexOf("(", tmp1+2)+1, i.indexOf(")")).toLowerCase()); //variable
							}
							// The flag is cleared after every holds piece so a negation applies
							// only to the piece it was read from.
							negate = false;
						}
					}
				}
				
				else if(item.startsWith("state_update"))
				{

					// Only the text between the first "[" and the first "]" of the body is used,
					// so the effects must be listed in one bracketed list.
					String update = item.substring(item.indexOf(":-")+2).trim();
					String c = update.substring(update.indexOf("[")+1, update.indexOf("]")).trim();

					// Splitting on ")," removes the closing parenthesis from every piece but the
					// last, so it is added back below; "[hasoutput(y),owns(x)]" gives
					// "hasoutput(y" and "owns(x)", both ending in ")" after the fix.
					srcs = c.split("[)],");
					others = Arrays.asList(srcs);
					for (String i : others)
					{
						if (!i.endsWith(")"))
							i += ")";
						// A hasoutput effect becomes an output element named "wssl#" plus its
						// argument; any other effect, such as "owns(x)", adds "owns" to post_text
						// and "x" to vpost_text.
						if (i.contains("hasoutput")){
							String name = i.substring(i.indexOf("(")+1,i.indexOf(")")).toLowerCase();
							Element output = doc.createElement("output");
							rootElement.appendChild(output);
							
							Attr attr = doc.createAttribute("name"); // set attribute to output element
							attr.setValue("wssl#"+name);
							output.setAttributeNode(attr);
						}
						else
						{
							int ndx = i.indexOf("(");
							post_text.add(i.substring(0, ndx).toLowerCase());
							vpost_text.add(i.substring(ndx+1, i.indexOf(")")).toLowerCase());
						}
					}
				}
				else if(item.startsWith("ab_state_update"))
				{	
					// The effect name is the text between the last "," and the last "(" of the
					// line, trimmed, and its variable is always recorded as "q".
					post_text.add(item.substring(item.lastIndexOf(",")+1, item.lastIndexOf("(")).trim());	
					vpost_text.add("q");
				}
				
				else if (item.startsWith("causes"))
				{
					// The arguments between the first "(" and the last ")" are split on commas and
					// then mapped by position: the first becomes ?z, the second a term for the
					// first postcondition, the third ?n, and later ones are read by their shape.
					String causes = item.substring(item.indexOf("(")+1, item.lastIndexOf(")")).trim();
					others = Arrays.asList(causes.split(","));
					
					// Each causes line yields its own causal element named "ramif", holding an
					// implies with a true element followed by the causes predicate.
					Element causal = doc.createElement("causal");
					rootElement.appendChild(causal);

					Attr attr = doc.createAttribute("name");
					attr.setValue("ramif");
					causal.setAttributeNode(attr);
					
					Element implies = doc.createElement("implies");
					causal.appendChild(implies);
					
					Element isTrue = doc.createElement("true");
					implies.appendChild(isTrue);
					
					Element predicate = doc.createElement("predicate");
					implies.appendChild(predicate);

					attr = doc.createAttribute("name");
					attr.setValue("causes");
					predicate.setAttributeNode(attr);
					int ctr = 0;
					for (String s : others)
					{
						s = s.trim();
						if (ctr == 0)
						{
							Element var = doc.createElement("var");
							predicate.appendChild(var);

							attr = doc.createAttribute("name");
							attr.setValue("?z");
							var.setAttributeNode(attr);
						}
						else if (ctr == 1)
						{
							Element term = doc.createElement("term");
							predicate.appendChild(term);

							attr = doc.createAttribute("type");
							// Both this term and the fallback branch below take their type and
							// variable from index 0 of post_text and vpost_text, so neither list
							// may be empty here.
							attr.setValue("?wssl#"+post_text.get(0));
							term.setAttributeNode(attr);

							Element var = doc.createElement("var");
							term.appendChild(var);

							attr = doc.createAttribute("name");
							attr.setValue("?"+vpost_text.get(0));
							var.setAttributeNode(attr);
						}
						else if (ctr == 2)
						{
							Element var = doc.createElement("var");
							predicate.appendChild(var);

							attr = doc.createAttribute("name");
							attr.setValue("?n");
							var.setAttributeNode(attr);
						}
						else if (s.length() == 1) //Single character. e.g., Q and R
						{
							Element var = doc.createElement("var");
							predicate.appendChild(var);

							attr = doc.createAttribute("name");
							attr.setValue("?"+s.toLowerCase());
							var.setAttributeNode(attr);
						}
						else if (s.startsWith("["))
						{				
							Element plus = doc.createElement("plus");
							predicate.appendChild(plus);

							srcs = new String[]{"", ""};
							// A list argument "[head|tail]" is cut at the "|" and the "]" into two
							// parts, each added under one plus element.
							srcs[0] = s.substring(1, s.indexOf("|"));
							srcs[1] = s.substring(s.indexOf("|")+1, s.indexOf("]"));
							for(String x: srcs)
							{
								// A part with "(" adds a term typed "?wssl#" plus its name,
								// followed by a var for its lowercased argument; both are children
								// of plus, and the var is not inside the term.
								if (x.contains("("))
								{
									String name = x.substring(0, x.indexOf("("));
									String vari = x.substring(x.indexOf("(")+1, x.indexOf(")")).toLowerCase();
									Element term = doc.createElement("term");
									plus.appendChild(term);

									attr = doc.createAttribute("type");
									attr.setValue("?wssl#"+name);
									term.setAttributeNode(attr);

									Element var = doc.createElement("var");
									plus.appendChild(var);

									attr = doc.createAttribute("name");
									attr.setValue("?"+vari.toLowerCase());
									var.setAttributeNode(attr);
								}
								else
								{
									Element var = doc.createElement("var");
									plus.appendChild(var);
	
									attr = doc.createAttribute("name");
									attr.setValue("?"+x.toLowerCase());
									var.setAttributeNode(attr);
								}
							}
						}
						else
						{
							Element term = doc.createElement("term");
							predicate.appendChild(term);

							attr = doc.createAttribute("type");
							attr.setValue("?wssl#"+post_text.get(0));
							term.setAttributeNode(attr);

							Element var = doc.createElement("var");
							term.appendChild(var);

							attr = doc.createAttribute("name");
							attr.setValue("?"+vpost_text.get(0));
							var.setAttributeNode(attr);							
						}
						ctr++;
					}
				}
			}
			
			// All holds conditions from the poss lines are gathered into one precondition named
			// "prec", wrapped in an "and" only when there are two or more.
			if (pre_text.size() > 0)
			{
				Element precondition = doc.createElement("precondition");
				rootElement.appendChild(precondition);
				
				Attr attr = doc.createAttribute("name");
				attr.setValue("prec");
				precondition .setAttributeNode(attr);
				
				Element parent = precondition;
				if (pre_text.size() > 1)
				{
					Element and = doc.createElement("and");
					precondition.appendChild(and);
					parent = and;
				}
				
				int ctr = 0;
				for (String i : pre_text)
				{
					Element holds = doc.createElement("holds");
					// A name starting with "not " is read as negated, and the four characters are
					// stripped before the name is used.
					if (i.startsWith("not "))
					{
						Element not = doc.createElement("not");
						parent.appendChild(not);
						not.appendChild(holds);
						// After the four characters of "not " are cut, the remaining name is
						// written inside a not element instead of directly under the parent.
						i = i.substring(4);
					}
					else
						parent.appendChild(holds);
					attr = doc.createAttribute("state");
					attr.setValue("?z_in");
					holds.setAttributeNode(attr);

					Element term = doc.createElement("term");
					holds.appendChild(term);

					attr = doc.createAttribute("type");
					attr.setValue("?wssl#"+i);
					term.setAttributeNode(attr);

					Element var = doc.createElement("var");
					term.appendChild(var);

					attr = doc.createAttribute("name");
					// ctr walks tar_text in step with pre_text, so each condition gets the
					// variable recorded with it on the poss line.
					attr.setValue("?"+tar_text.get(ctr++));
					var.setAttributeNode(attr); 	
				}
			}
			
			// All effects form one postcondition named "post"; only indexes 0 and 1 of post_text
			// and vpost_text are read.
			if (post_text.size() > 0)
			{
				Element postcondition = doc.createElement("postcondition");	
				rootElement.appendChild(postcondition);
				
				Attr attr = doc.createAttribute("name");
				attr.setValue("post");
				postcondition .setAttributeNode(attr);
				
				Element parent = postcondition;
				// With two or more effects, an "or" holds first an exists alternative for the
				// second effect, where Acc of that effect holds in ?z_in and ?z_out equals ?z_in,
				// and then the main update equality added below.
				if (post_text.size() > 1)
				{
					Element or = doc.createElement("or");
					postcondition.appendChild(or);
					parent = or;

					Element exists = doc.createElement("exists");
					or.appendChild(exists);

					Element var = doc.createElement("var");
					exists.appendChild(var);

					attr = doc.createAttribute("name");
					attr.setValue("?"+vpost_text.get(1));
					var.setAttributeNode(attr);

					Element predicate = doc.createElement("predicate");
					exists.appendChild(predicate);
					
					attr = doc.createAttribute("name");
					attr.setValue("Acc");
					predicate.setAttributeNode(attr);

					Element term = doc.createElement("term");
					predicate.appendChild(term);

					attr = doc.createAttribute("type");
					attr.setValue("?wssl#"+post_text.get(1));
					term.setAttributeNode(attr);

					var = doc.createElement("var");
					term.appendChild(var);

					attr = doc.createAttribute("name");
					attr.setValue("?"+vpost_text.get(1));
					var.setAttributeNode(attr); 

					var = doc.createElement("var");
					predicate.appendChild(var);

					attr = doc.createAttribute("name");
					attr.setValue("?z_in");
					var.setAttributeNode(attr);
					
					Element equal = doc.createElement("equal");
					exists.appendChild(equal);
					
					var = doc.createElement("var");
					equal.appendChild(var);
					
					attr = doc.createAttribute("name");
					attr.setValue("?z_out");
					var.setAttributeNode(attr);
					
					var = doc.createElement("var");
					equal.appendChild(var);

					attr = doc.createAttribute("name");
					attr.setValue("?z_in");
					var.setAttributeNode(attr);
				}
				
				// The main update states ?z_out = ?z_in plus the term for the first effect; with a
				// single effect it sits directly under postcondition, otherwise under the "or".
				Element equal = doc.createElement("equal");
				parent.appendChild(equal);
				
				Element var = doc.createElement("var");
				equal.appendChild(var);
				
				attr = doc.createAttribute("name");
				attr.setValue("?z_out");
				var.setAttributeNode(attr);
								
				Element plus = doc.createElement("plus");
				equal.appendChild(plus);
				
				var = doc.createElement("var");
				plus.appendChild(var);
				
				attr = doc.createAttribute("name");
				attr.setValue("?z_in");
				var.setAttributeNode(attr);
								
				Element term = doc.createElement("term");
				plus.appendChild(term);

				attr = doc.createAttribute("type");
				attr.setValue("?wssl#"+post_text.get(0));
				term.setAttributeNode(attr);

				var = doc.createElement("var");
				term.appendChild(var);

				attr = doc.createAttribute("name");
				attr.setValue("?"+vpost_text.get(0));
				var.setAttributeNode(attr);
				
			}
			
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			// The FLUX input's base name is reused, so "shop.pl" is written as "shop.wssl" in the
			// same directory.
			String basename = FilenameUtils.removeExtension(inputFile.toPath().getFileName().toString()); //Extract just the name without the file extension.
			Path parentPath = inputFile.toPath().toAbsolutePath().getParent(); 
			File fileW = new File(parentPath.toString(), basename+".wssl");
			StreamResult result = new StreamResult(fileW);

			transformer.transform(source, result);
			return "FLUX file converted to WSSL and saved in "+fileW.getPath();
		}
		catch (IOException | SAXException | ParserConfigurationException | TransformerException e) {
			// Read, schema, builder and write failures all end here; a RuntimeException thrown by
			// the substring calls is not caught.
			e.printStackTrace();
		}
		return "Error";
		
	}
	
	//Input file WSSL param
	public static String WSSL2FLUX(File inputFile)
	{
		// The parser is used both to validate the input against wssl4.xsd and, once validation
		// passes, to supply the node lists read below.
		DOMParser4 parse = new DOMParser4();
		
		try { //Validation
			URL sch = new URL(def_location+"wssl4.xsd");	
			// A false result from parse returns "Error" before any output path is computed or
			// written.
			if (!parse.parse(inputFile.toURI().toURL(), sch) )
				return "Error";

			String basename = FilenameUtils.removeExtension(inputFile.toPath().getFileName().toString()); //Extract just the name without the file extension.
			// The FLUX output takes the input's base name with the ".pl" extension in the input's
			// directory, so "shop.wssl" becomes "shop.pl".
			Path new_file = Paths.get(inputFile.toPath().toAbsolutePath().getParent().toString(), basename+".pl");
			
			NodeList outputs = parse.getOutp();
			NodeList pre = parse.getPre();
			
			// Preconditions are written first, given the inputs, the precondition nodes and the
			// output count; postconditions follow, and the causal part comes last, all aimed at
			// the same path.
			parse.writePre(parse.getInp(), pre, outputs.getLength(), new_file);
			parse.writePost(outputs, parse.getPost(), new_file);
		
			NodeList adds = parse.getCR();
			// The causal part is written only when the document has at least one such node.
			if (adds.getLength() > 0)
				parse.writeCR(adds, new_file);
			
			return "WSSL file converted to FLUX and saved in "+new_file.toString();
		} catch (ParserConfigurationException | SAXException | IOException e) {
			e.printStackTrace();
		}
		return "Error";
		
	}
	
	//Input file WSSL param
	public static String WSSL2WSDL(File inputFile)
	{
		DOMParser4 parse = new DOMParser4();
		
		try {
			URL sch = new URL(def_location+"wssl4.xsd");	
			// The WSSL file is validated before any WSDL is built; a file that fails returns
			// "Error" and nothing is written.
			if (!parse.parse(inputFile.toURI().toURL(), sch) )
				return "Error";

			// The service name is the text of the service node's first attribute, which for a
			// service carrying only its name attribute is that name.
			String svcName = parse.getService().getAttributes().item(0).getTextContent();
			SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			Schema schema = sf.newSchema(new URL(def_location+"wssl4.xsd"));  
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			dbFactory.setIgnoringElementContentWhitespace(true);
			dbFactory.setSchema(schema);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.newDocument();
			
			// root element
			Element rootElement = doc.createElement("wsdl:definitions");
			doc.appendChild(rootElement);
			
			Attr attr = doc.createAttribute("xmlns:wsdl");
			attr.setValue("http://schemas.xmlsoap.org/wsdl/");
			rootElement.setAttributeNode(attr);
			
			attr = doc.createAttribute("xmlns");
			attr.setValue("http://schemas.xmlsoap.org/wsdl/");
			rootElement.setAttributeNode(attr);
						
			Element serviceTag = doc.createElement("wsdl:service");
			rootElement.appendChild(serviceTag);
			
			attr = doc.createAttribute("name");
			attr.setValue(svcName);
			serviceTag.setAttributeNode(attr);
			
			Element portType = doc.createElement("wsdl:portType");
			rootElement.appendChild(portType);
			
			attr = doc.createAttribute("name");
			// The port type is named after the service with "PT" appended, so a service "Shop"
			// gives "ShopPT".
			attr.setValue(svcName+"PT");
			portType.setAttributeNode(attr);

			NodeList inputs = parse.getInp();
			// Each WSSL input becomes a wsdl:input directly under the port type, named from the
			// first attribute of its node.
			for (int i=0; i < inputs.getLength(); i++)
			{
				String input_n = inputs.item(i).getAttributes().item(0).getTextContent();
				
				Element input = doc.createElement("wsdl:input");
				portType.appendChild(input);
				
				attr = doc.createAttribute("name"); // set attribute to input element
				attr.setValue(input_n);
				input.setAttributeNode(attr);
			}

			NodeList outputs = parse.getOutp();
			// Each WSSL output becomes a wsdl:output named from the first attribute of its node;
			// inputs and outputs are not grouped into an operation.
			for (int i=0; i < outputs.getLength(); i++)
			{
				String output_n = outputs.item(i).getAttributes().item(0).getTextContent();
				
				Element output = doc.createElement("wsdl:output");
				portType.appendChild(output);
				
				attr = doc.createAttribute("name"); // set attribute to output element
				attr.setValue(output_n);
				output.setAttributeNode(attr);
			}
						
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			String basename = FilenameUtils.removeExtension(inputFile.toPath().getFileName().toString()); //Extract just the name without the file extension.
			Path parentPath = inputFile.toPath().toAbsolutePath().getParent(); 
			// The WSDL takes the input's base name, so "shop.wssl" is written as "shop.wsdl" next
			// to it, replacing any file of that name.
			File fileW = new File(parentPath.toString(), basename+".wsdl");
			StreamResult result = new StreamResult(fileW);

			transformer.transform(source, result);
			return "WSSL file converted to WSDL and saved in "+fileW.getPath();
		} catch (ParserConfigurationException | SAXException | IOException | TransformerException e) {
			// Parse, schema, builder and write failures are printed, and control falls through to
			// the "Error" return.
			e.printStackTrace();
		}
		return "Error";
		
	}
}
