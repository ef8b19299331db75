// Stand-in for the ECLiPSe engine's Java interface: only the members this project calls. The real
// engine's jar replaces this module.
package com.parctechnologies.eclipse;

import java.io.File;
import java.io.IOException;

public interface EclipseEngine {

	/**
	 * Compiles a Prolog source file into the engine.
	 */
	public void compile(File f) throws EclipseException, IOException;

}
