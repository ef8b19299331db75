/*
 * Defines an unchecked exception that carries a short reason code from the parsing of logical
 * expressions and turns that code into a readable message. The constructor stores the code, and
 * toString maps it to text through a single switch.
 */
package parser;

// Exception for wrong formats that occur during parsing of logical expressions.
public class InvalidFormatException extends RuntimeException {
	
	/**
	 * Holds the code that toString matches, for example "ramify" or "iriv".
	 */
	private String reason; // short description of the reason
	
	/**
	 * The implicit no-argument super() call leaves the inherited message null, so the readable
	 * text comes only from toString, not from getMessage.
	 */
	public InvalidFormatException(String reason) {
		this.reason = reason;
	}
	
	/**
	 * Overrides Object.toString to return only the mapped sentence, without the class name.
	 */
	public String toString(){
		// Matching is exact and case-sensitive: "ramify2" gives the co-existence message, while
		// "Ramify2" falls to the default. A null reason makes this String switch throw a
		// NullPointerException.
		switch (reason) {
		case "action":
			return "Postconditions refer to different services";
		case "binpred":
			return "Precondition isn't a valid action precondition axiom. Poss predicate must be binary.";
		case "acc":
			return "Precondition isn't a valid action precondition axiom. Accidents are specified incorrectly.";
		case "holds":
			return "Precondition isn't a valid action precondition axiom. No holds predicate found.";
		case "pred":
			return "Precondition isn't a valid action precondition axiom. No poss predicate found.";
		case "sixpred-cr":
			return "Causal relationship is invalid. Causes predicate must have six arguments.";
		case "binpred-post":
			return "Postcondition isn't a valid state update axiom. Poss predicate must be binary.";
		case "pred-post":
			return "Postcondition isn't a valid state update axiom. No poss predicate found.";
		case "pred-cr":
			return "Causal relationship is invalid. No causes predicate found.";
		case "exists":
			return "Postcondition isn't a valid state update axiom. No existential quantification found.";
		case "existsequal":
			return "Postcondition isn't a valid state update axiom. No existential quantification or equality found.";
		case "no-rhs":
			return "Postcondition isn't a valid state update axiom. No state update found.";
		case "wrong-rhs":
			return "Postcondition isn't a valid state update axiom. Invalid state update found.";
		case "ramify":
			return "Postcondition isn't a valid state update axiom. Invalid ramify syntax.";
		case "ramify2":
			return "Regular postconditions and ramify clauses cannot co-exist in a service specification.";
		case "inp":
			return "Input is not a valid input formula. No HasInput fluent found.";
		case "outp":
			return "Output is not a valid output formula. No HasOutput fluent found.";
		case "iri":
			return "IRI syntax violation.";
		case "iriv":
			return "Attempted translation of an empty IRI or variable name.";
		case "irif":
			return "Attempted translation of an IRI without a fragment.";
		case "te":
			return "Attempted translation of an empty term.";
		case "le":
			return "Attempted translation of an empty logical expression.";
		case "minus":
			return "Subtraction of states can only be part of a state update axiom.";
		case "var":
			return "Variable tags must have either a name or a value attribute";
		// Any code not listed above, including an empty string, gets this generic message.
		default:
			return "Invalid format for a precondition or postcondition.";
		}
	}
	
}
