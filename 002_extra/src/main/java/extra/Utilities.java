/*
 * Small helpers that turn Jena query results and files into plain strings and shorten IRIs, either
 * by cutting at a delimiter or by switching between full namespaces and the prefixes held in
 * QueryPattern.pmap.
 */
package extra;

import errors.LogManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;

//Class responsible for storing some small and reusable functions, necessary for partial task realization.
public class Utilities {

    /**
     * Builds a column-wise view: each result variable maps to its values in row order, e.g. rows
     * (s=a), (s=b) give {s=[a, b]}. It consumes the ResultSet; a result with no rows gives an
     * empty map.
     */
    public static HashMap<String, ArrayList<String>> ResultSetToHashMap(ResultSet result) {

        if (result == null) {
            return null;
        }

        HashMap<String, ArrayList<String>> values = new HashMap<>();

        List<String> vars = result.getResultVars();

        while (result.hasNext()) {
            QuerySolution q = result.next();
            for (String var : vars) {
                if (!values.containsKey(var)) {
                    values.put(var, new ArrayList<String>());
                }
                values.get(var).add(q.get(var).toString());
            }
        }
        
        return values;
    }

    //Converting files to string.
    public static String fileToString(String path, String ext) {
        
    	File file = new File(path);
        
        // Rejects missing paths, directories, and, when ext is given, names not matching
        // non-whitespace characters, a dot, then ext as a regex: "a.ttl" passes for "ttl", "my
        // a.ttl" does not.
        if (!file.exists() || file.isDirectory() || (ext !=null && !file.getName().matches("(\\S)*\\." + ext))) {
            return null;
        }

        String str = null;
        try {
        	str = new String(Files.readAllBytes(Paths.get(file.getAbsolutePath())));

        } catch (Exception ex) {
            // A read failure is logged and null is returned, as for a rejected path.
            LogManager.getInstance().getErrorLogger().log(
                    Level.WARNING, "Cannot read file {0}", file);
        }

        return str;
    }

    //This method will return the name without the '#' sign
    public static String extractNameFromURI(String uri, String delim) {
        
    	if (delim.equalsIgnoreCase("#")) {
            // With no '#' in the URI, lastIndexOf gives -1 and the whole string is returned.
            return uri.substring(uri.lastIndexOf(delim) + 1);
        }

        int lastSlash = uri.lastIndexOf("/");
        int lastBakSlash = uri.lastIndexOf("\\");
        int lastClosure = -1;
        if (uri.startsWith("<")) {
            lastClosure = uri.lastIndexOf(">");
        }

        return uri.substring((lastSlash > lastBakSlash ? lastSlash : lastBakSlash) + 1,
                (lastClosure == -1 ? uri.length() : lastClosure));
    }

    public static String removePrefix(String literal) {
    	
        Map<String, String> pmap = QueryPattern.pmap.getMappingCopyStr();
        
        if (!literal.contains(":")) {
            return literal;
        }

        String prefix = literal.substring(0, literal.indexOf(":"));
        
        if (pmap.containsKey(prefix)) {
            return literal.replace(prefix + ":", "");
        }

        return literal;
    }
    
    public static String mapNametoPrefix(String literal) {
    	
        Map<String, String> pmap = QueryPattern.pmap.getMappingCopyStr();
        
        // Returns on the first namespace the literal starts with, e.g. ".../rdf-schema#label"
        // gives "rdfs:label"; with overlapping namespaces the winner depends on map order.
        for (String key : pmap.keySet()) {
            if (literal.startsWith(pmap.get(key))) {
                return key + ":" + literal.substring(pmap.get(key).length());
            }
        }

        return literal;
    }

}
