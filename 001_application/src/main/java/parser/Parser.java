/*
 * Declares what a WSSL parser offers. parse loads a description and checks it against a schema,
 * and the get methods then return its element lists. The write methods turn those lists into
 * Prolog: clauses in a file, a goal string, or engine terms. The QoS getters work on one profile
 * at a time, and each constraint gives an operator, an attribute IRI and a float value.
 */
package parser;

import com.parctechnologies.eclipse.CompoundTerm;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A parser of <em>WSSL</em> descriptions: it validates a description against the
 * <em>WSSL</em> schema, gives access to its parts and writes them as Prolog clauses.
 */
public interface Parser {

	public boolean parse(URL wsslfile, URL schemafile) throws ParserConfigurationException, SAXException, IOException;

	public NodeList getInp();

	public NodeList getOutp();

	public NodeList getPre();

	public NodeList getPost();

	public NodeList getCR();

	public NodeList getGoals();

	public NodeList getQoSProfiles();

	public NodeList getQoSConstraints(Node profileNode);

	public String getQoSOperator(Node constraintNode);

	public String getQoSAttribute(Node constraintNode);

	public float getQoSValue(Node constraintNode);

	public Node getService();

	/**
	 * In the tests, writePre and then writePost write to the same path, so the poss clause comes
	 * first and the state_update clause second.
	 */
	public void writePre(NodeList inpList, NodeList preList, int numOut, Path path) throws InvalidFormatException, IOException;

	public void writePost(NodeList outpList, NodeList postList, Path path) throws InvalidFormatException, IOException;

	public void writeCR(NodeList crList, Path path) throws InvalidFormatException, IOException;

	/**
	 * In the tests the goals come back as one Prolog conjunction ending in a full stop, while
	 * writeGoalsCT gives one engine term per goal.
	 */
	public String writeGoals(NodeList goalList) throws InvalidFormatException;

	public CompoundTerm[] writeGoalsCT(NodeList goalList) throws InvalidFormatException;

}
