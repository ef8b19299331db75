package rules;

import errors.LogManager;

import extra.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.apache.jena.reasoner.rulesys.GenericRuleReasoner;
import org.apache.jena.reasoner.rulesys.Rule;

/**
 * A class that parses and instantiates reasoners
 */
public class ReasonerManager 
{
  private HashMap<String,GenericRuleReasoner> reasoners = new HashMap<>();
  
  /**
   * Singleton instance
   */
  private static ReasonerManager instance;
  

  /**
   * Getter of the Reasoner Manager instance
   * @return A reasoner manager instance
   */
  public static ReasonerManager getInstance()
  {
    // The single instance is created on the first call, which also reads every rule file.
    if (instance == null)
      instance = new ReasonerManager();
    return instance;
  }
  
  
  /**
   * Initializes the reasoner manager, reads rule files and compose them to reasoners
   */
  private ReasonerManager()
  {
    // If the configured path is not a directory, no reasoner is registered and getReasoner returns
    // null for every name.
    File rule_folder = new File(Configuration.getProperty("rules_folder"));
    
    // Filter rules according to their extension
    if (rule_folder.isDirectory())
    {
      File[] rFiles = rule_folder.listFiles(new FilenameFilter() {

        @Override
        public boolean accept(File dir, String name) {
          // Case-sensitive: only names ending exactly in ".rules" are loaded.
          return name.endsWith(".rules");
        }
        
      });
    
    // Compose a reasoner per rule file, named after the file
    for (File rFile : rFiles)
      if (rFile.isFile())
        loadReasoner(rFile.getAbsolutePath(),rFile.getName().substring(0,rFile.getName().lastIndexOf(".rules")));
    }
  }
  
  
  /**
   * Getter of a specific reasoner according to its name
   * @param name A name of the reasoner
   * @return a reasoner in case it is registered, null otherwise
   */
  public GenericRuleReasoner getReasoner(String name)
  {
    return reasoners.get(name);
  }
  
    /**
   * Getter of all reasoners' name(s)
   * @return a set of reasoner names
   */
  public Set<String> getReasonerNames()
  {
    // This is the map's live key view, so it tracks later registrations.
    return reasoners.keySet();
  }
  
  /**
   * Loads a rule set from a file. It stores a built rule reasoner in the map with the given name.
   * @param rulePath File path of rule set
   * @param name Name of the reasoner
   */
  private void loadReasoner(String rulePath, String name)
  {
    try (BufferedReader reader = new BufferedReader (new FileReader(rulePath)))
    {
      List<Rule> rules = Rule.parseRules(Rule.rulesParserFromReader(reader));
      GenericRuleReasoner reasoner = new GenericRuleReasoner(rules);
      reasoner.setTransitiveClosureCaching(true);
      // A later file with the same name replaces the earlier reasoner.
      reasoners.put(name, reasoner);
    }
    catch(Exception ex)
    {
      LogManager.getInstance().getErrorLogger().log(Level.SEVERE,"Cannot load {0} reasoner from {1} reason {2}",new Object[]{name,rulePath,ex.getMessage()});
      // One unreadable or unparsable rule file ends the whole process with status 1.
      System.exit(1);
    }
  }
}
