package application;

import com.predic8.wsdl.Definitions;
import com.predic8.wsdl.Operation;
import com.predic8.wsdl.PortType;
import com.predic8.wsdl.Service;
import com.predic8.wsdl.WSDLParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Iterator;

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

import org.apache.commons.io.FilenameUtils;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class Converters {
	
	// Location of the running code, used to find the WSSL schema next to it
	static URL def_location = Converters.class.getProtectionDomain().getCodeSource().getLocation();
	
	/**
	 * Builds a WSSL document with one service, one input and one output element from a WSDL file,
	 * and writes it next to that file with the extension .wssl. Returns a status message, or
	 * "Error" if a listed exception is caught.
	 */
	public static String WSDL2WSSL(File in){
	
		WSDLParser parser = new WSDLParser();
		// Names start empty, so the document is still written when the WSDL has no service, port
		// type or operation.
		String service_name="", input_name="", output_name="";
		try{
		      InputStream targetStream = new FileInputStream(in);
		      Definitions defs = parser.parse(targetStream);
		      // Only the first service, the first port type and its first operation are read; any
		      // others are ignored.
		      Iterator services = (Iterator) defs.getServices().iterator();
		      if(services.hasNext()){
		    	  Service service = (Service) services.next();
		    	  service_name = service.getName();
		    	  Iterator portTypes = defs.getPortTypes().iterator();
		    	  if (portTypes.hasNext()){
		    		  PortType pt = (PortType) portTypes.next();
		    		  Iterator operations = pt.getOperations().iterator();
		    		  if (operations.hasNext()){
		    			  Operation op = (Operation) operations.next();
		    			  // When the input or output has no name, the qualified name of its
		    			  // message is used instead.
		    			  input_name = (op.getInput().getName() != null) ? op.getInput().getName() : op.getInput().getMessage().getQname().getQualifiedName();
		    			  output_name = (op.getOutput().getName() != null) ? op.getOutput().getName() : op.getOutput().getMessage().getQname().getQualifiedName();
		    		  }
		    	  }
		      }
		      SchemaFactory xsFact= SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		      // The file name is appended to the code location as plain text, so it only resolves
		      // when that location ends with a separator.
		      Schema schema = xsFact.newSchema(new URL(def_location + "wssl4.xsd"));
		      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		      dbf.setNamespaceAware(true);
		      dbf.setIgnoringElementContentWhitespace(true);
		      // A schema set on the factory applies to parsing, not to documents created with
		      // newDocument.
		      dbf.setSchema(schema);
		      DocumentBuilder db = dbf.newDocumentBuilder();
		      Document doc = db.newDocument();
		      // The root holds service, input and output as siblings, in that order.
		      Element rootElement = doc.createElement("wssl");
		      doc.appendChild(rootElement);
		      Element service = doc.createElement("service");
		      rootElement.appendChild(service);
		      Attr serviceNameAttr= doc.createAttribute("name");
		      serviceNameAttr.setValue(service_name);
		      service.setAttributeNode(serviceNameAttr);
		      Element input = doc.createElement("input");
		      rootElement.appendChild(input);
		      Attr inputNameAttr= doc.createAttribute("name");
		      inputNameAttr.setValue(input_name);
		      input.setAttributeNode(inputNameAttr);
		      Element output = doc.createElement("output");
		      rootElement.appendChild(output);
		      Attr outputNameAttr= doc.createAttribute("name");
		      outputNameAttr.setValue(output_name);
		      output.setAttributeNode(outputNameAttr);
		      TransformerFactory transformerFactory = TransformerFactory.newInstance();
		      Transformer transformer = transformerFactory.newTransformer();
		      DOMSource source = new DOMSource(doc);
		      
		      String  filename = in.toPath().getFileName().toString();
		      // Only the last extension is removed: "calc.wsdl" gives "calc.wssl", and "a.b.wsdl"
		      // gives "a.b.wssl".
		      String filename_withoutext = FilenameUtils.removeExtension(filename);
		      Path inPath = in.toPath().getParent();
		      File out = new File(inPath.toString(), "\\" + filename_withoutext + ".wssl");
		      StreamResult result = new StreamResult(out);
		      transformer.transform(source, result);
		      return "WSDL file converted to WSSL/XML and saved in " + out.getPath();
		}catch (FileNotFoundException | ParserConfigurationException | MalformedURLException | SAXException | TransformerException e) {
	      e.printStackTrace();
	    }
	    return "Error";
	}
	
	/**
	 * Loads the OWL-S file as an ontology; a load failure is printed, not thrown.
	 */
	public static void OWLS2WSSL(File input){
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		try {
			manager.loadOntologyFromOntologyDocument(input);
		} catch (OWLOntologyCreationException e) {
			e.printStackTrace();
		}
	}
	
	public static void FLUX2WSSL(File input){
		
	}
	
	public static void WSSL2FLUX(File input){
		
	}
	
	public static void WSSL2WSDL(File input){
		
	}

}
