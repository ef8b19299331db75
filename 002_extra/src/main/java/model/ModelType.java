package model;

/**
 * The different possible model types.
 */
public enum ModelType 
{
  /**
   * Inference holds accumulated deductions; getTotalModel unions all three types.
   */
  Ontology, Data, Inference
}
