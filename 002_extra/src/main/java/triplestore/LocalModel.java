package triplestore;

import model.ConceptManager;

/**
 * Model local instance that enables the access among classes to a single model being under consideration.
 */
public class LocalModel 
{
    public ConceptManager model;
    
    private LocalModel()
    {
        // The shared model comes from the configured ontology and data directories.
        model = new ConceptManager();
    }
    
    /**
     * Extract the single instance of this class using an inner static class
     * @return an LocalModel instance
     */
    public static LocalModel getInstance()
    {
        return LocalModelHolder.INSTANCE;
    }
    
    /**
     * The holder is initialized on the first getInstance call, so the model is built lazily and
     * exactly once by the class loader.
     */
    private static class LocalModelHolder 
    {
        private static final LocalModel INSTANCE = new LocalModel();
    }
}
