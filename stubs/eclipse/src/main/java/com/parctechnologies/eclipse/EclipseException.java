// Stand-in for the ECLiPSe engine's Java interface: only the members this project calls. The real
// engine's jar replaces this module.
package com.parctechnologies.eclipse;

public class EclipseException extends Exception {

	public EclipseException(String msg) {
		super(msg);
	}

}
