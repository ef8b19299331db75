// Stand-in for the ECLiPSe engine's Java interface: only the members this project calls. The real
// engine's jar replaces this module.
package com.parctechnologies.eclipse;

/**
 * A compound term of arity 0.
 */
public class Atom extends CompoundTermImpl {

	public Atom(String name) {
		super(name, new Object[0]);
	}

}
