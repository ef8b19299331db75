// Stand-in for the ECLiPSe engine's Java interface: only the members this project calls. The real
// engine's jar replaces this module.
package com.parctechnologies.eclipse;

public interface CompoundTerm {

	public String functor();

	public int arity();

	/**
	 * The argument at position i, counted from 1 as in Prolog.
	 */
	public Object arg(int i);

}
