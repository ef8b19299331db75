package model;

import errors.LogManager;

import extra.Configuration;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.logging.Level;

import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.ResultSet;
import org.apache.jena.rdf.model.InfModel;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.reasoner.Reasoner;
import org.apache.jena.update.UpdateAction;
import org.apache.jena.update.UpdateFactory;

import rules.ReasonerManager;

/**
 * A Concept-based model manager that can handle different models 
 * such as ontological models, data models, inference models and support various
 * managerial operations on these models, such as query execution, update execution and
 * loading from files.
 */
public class ConceptManager 
{
    /**
     * A set of key-value pairs when key is the model type and value the actual model
     */
  private HashMap<ModelType,Model> models = new HashMap<>();
  

  /**
   * Initializer of the model. It assigns the ontology, the data and the inference models.
   */
  public ConceptManager()
  {
    // If a configured directory does not exist, no model is stored for that type, and getModel
    // returns null for it.
    assignModelFromDirectory(ModelType.Ontology, Configuration.getProperty("ontology")); 
    assignModelFromDirectory(ModelType.Data, Configuration.getProperty("data"));
    // The Inference model always starts empty; only inferModel adds statements to it.
    models.put(ModelType.Inference, ModelFactory.createDefaultModel());
  }  
  
  /**
   * Initializer of a model using an ontology concepts model, and a data model
   * @param ontology ontological concept model
   * @param data data model
   */
  public ConceptManager(Model ontology, Model data)
  {
    models.put(ModelType.Ontology, ontology);
    models.put(ModelType.Data, data);
    models.put(ModelType.Inference, ModelFactory.createDefaultModel());
  }
  
  /**
   * Initializer of a model with an empty ontology model
   * @param data a given model as data
   */
  public ConceptManager(Model data)
  {
    models.put(ModelType.Ontology, ModelFactory.createDefaultModel());
    models.put(ModelType.Data, data);
    models.put(ModelType.Inference, ModelFactory.createDefaultModel());
  }
  
  /**
   * Initializer that initializes a data model from a given file
   * @param file file that is used for data reading
   */
  public ConceptManager(File file)
  {
    // The file is read by its absolute path; read errors are not caught here and leave the
    // constructor.
    assignModelFromFile(ModelType.Data, file.getAbsolutePath());
    models.put(ModelType.Ontology, ModelFactory.createDefaultModel());
    models.put(ModelType.Inference, ModelFactory.createDefaultModel());
  }
  
  /**
   * Initializer that reads the ontological model and the data model from the given files
   * @param ontology ontological model file path
   * @param data data model file path
   */
  public ConceptManager(String ontology, String data)
  {
    assignModelFromFile(ModelType.Ontology, ontology);
    assignModelFromFile(ModelType.Data,data); 
    models.put(ModelType.Inference, ModelFactory.createDefaultModel());
  }
  
  /**
   * Initializer that reads the data model from a file and the ontology from the configured directory
   * @param data data model file path
   */
  public ConceptManager(String data)
  {
    assignModelFromDirectory(ModelType.Ontology, Configuration.getProperty("ontology"));
    assignModelFromFile(ModelType.Data,data);
    models.put(ModelType.Inference, ModelFactory.createDefaultModel());
  }
  
  /**
   * Returns a single given model.
   * @param type the model type
   * @return the model of that type, null if none is assigned
   */
  public Model getModel(ModelType type)
  {
    return models.get(type);
  } 
  
  /**
   * Extracts the super model
   * @return the model that is composed from all models.
   */
  public Model getTotalModel()
  {
    // Each call builds a new model holding a copy of the statements of all three models, so it
    // reflects the current contents of each.
    Model m = ModelFactory.createDefaultModel();
    m.add(models.get(ModelType.Ontology)).add(models.get(ModelType.Data)).add(models.get(ModelType.Inference));
    return m;
  }
  
  /**
   * Makes inference on the ontology and data models using a registered reasoner.
   * @param reasoner the name of the reasoner that will be used to make inference.
   * @return returns a model that contains the deductions, null on failure.
   */
  public Model inferModel(String reasoner)
  {
    // Inference runs over ontology and data only, never over earlier deductions, so repeated calls
    // start from the same base facts.
    Model m = ModelFactory.createDefaultModel();
    InfModel infModel;
    try
    {
      // A model missing from its settings folder fails here, like an unregistered name.
      m.add(models.get(ModelType.Ontology));
      m.add(models.get(ModelType.Data));
      // For an unregistered name, getReasoner returns null.
      infModel = ModelFactory.createInfModel(ReasonerManager.getInstance().getReasoner(reasoner),m);
    }
    catch(Exception ex)
    {
      LogManager.getInstance().getErrorLogger().log(Level.WARNING, "Cannot apply reasoning at the model using reasoner {0} cause: {1}", new Object[]{reasoner,ex.getMessage()});
      return null;
    }
    // Deductions accumulate in the Inference model across calls; identical triples collapse
    // because a model is a set.
    models.get(ModelType.Inference).add(infModel.getDeductionsModel());
    return infModel.getDeductionsModel();
  }
  
  /**
   * Makes inference on the ontology and data models using a specified reasoner.
   * @param reasoner a reasoner that will be used to make inference.
   * @return returns the inferred model, null on failure.
   */
  public Model inferModel(Reasoner reasoner)
  {
    Model m = ModelFactory.createDefaultModel();
    InfModel infModel;
    try
    {
      m.add(models.get(ModelType.Ontology));
      m.add(models.get(ModelType.Data));
      infModel = ModelFactory.createInfModel(reasoner,m);
    }
    catch(Exception ex)
    {
      LogManager.getInstance().getErrorLogger().log(Level.WARNING, "Cannot apply reasoning at the model using reasoner {0} cause: {1}", new Object[]{reasoner,ex.getMessage()});
      return null;
    }
    models.get(ModelType.Inference).add(infModel.getDeductionsModel());
    // Unlike the overload taking a name, this returns the whole inference model, base facts plus
    // deductions, not only the deductions.
    return infModel;
  }
    
  /**
   * Executes a given ask query using the total model 
   * @param query query to be executed
   * @return the result of the query, false if the query execution failed.
   */
  public boolean askModel(String query)
  {
    // The query runs against a fresh union built by getTotalModel on every call.
    try (QueryExecution q = QueryExecutionFactory.create(query, getTotalModel()))
    {
      return q.execAsk();
    }
    catch(Exception ex)
    {
      LogManager.getInstance().getErrorLogger().log(Level.WARNING,"Query: {0} failed to be executed, reason: {1}",new Object[]{query,ex.getMessage()});
    }
    return false;
  }
  

  /**
   * Make a select query execution on the total model.
   * @param query a select query request
   * @return returns the result set for that query, null on failure
   */
  public ResultSet queryModel(String query)
  {
    try
    {
      QueryExecution q = QueryExecutionFactory.create(query, getTotalModel());
      return q.execSelect();
    }
    catch(Exception ex)
    {
      // Parse and execution errors are only logged; the caller sees null.
      LogManager.getInstance().getErrorLogger().log(Level.WARNING,"Query: {0} failed to be executed, reason: {1}",new Object[]{query,ex.getMessage()});
    }
    return null;
  }
    
  /**
   * Make an update execution on the total model.
   * @param query a update query execution
   * @return returns true or false, depending on the result of the update query execution
   */
  public boolean updateModel(String query)
  {
    try
    {
      UpdateAction.execute(UpdateFactory.create(query),ModelFactory.createUnion(models.get(ModelType.Data),getTotalModel()));
      return true;
    }
    catch(Exception ex)
    {
      LogManager.getInstance().getErrorLogger().log(Level.WARNING,"Update: {0} failed to be executed, reason: {1}",new Object[]{query,ex.getMessage()});
    }
    return false;
  }
  
  /**
   * Reads a set of source files and composes them to a single model
   * @param type the model type to assign
   * @param directory a directory that contains the model files
   */
  private void assignModelFromDirectory(ModelType type,String directory)
  {
    File folder = new File(directory);
    
    // Accept only files that have ".rdf" extension for Model reading
    if (folder.exists())
    {
      File[] files = folder.listFiles(new FilenameFilter(){
        @Override
        public boolean accept(File dir, String name) {
            // The match is case-sensitive, so a file ending in ".RDF" is skipped.
            return name.endsWith(".rdf");
        }
      });
    
      Model model = ModelFactory.createDefaultModel();
      
      // temporary model used to read each file
      Model tmp = ModelFactory.createDefaultModel();
      for (File file:files)
      {
      tmp.read(file.getAbsolutePath());
        model.add(tmp);
        tmp.removeAll();
      }
      // This replaces any model already stored for this type, and happens only when the directory
      // exists.
      models.put(type, model);
    }
  }
  
  /**
   * Reads a model from a file and assigns it to the given model type.
   * @param type the model type to assign
   * @param file the path of the model file
   */
  private void assignModelFromFile(ModelType type,String file)
  {
    Model model = ModelFactory.createDefaultModel();
    // Read errors are not caught here and propagate to the calling constructor.
    model.read(file);
    models.put(type, model);
  }
}
