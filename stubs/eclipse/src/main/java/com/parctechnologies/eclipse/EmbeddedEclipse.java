// Stand-in for the ECLiPSe engine's Java interface: only the members this project calls. The real
// engine's jar replaces this module.
// Prolog work is handed on to projog.
package com.parctechnologies.eclipse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.projog.api.Projog;

public class EmbeddedEclipse implements EclipseEngine {

	private final Projog projog = new Projog();

	private EmbeddedEclipse() {
	}

	/**
	 * Each call gives a new engine, so files compiled for one check do not reach another.
	 */
	public static EmbeddedEclipse getInstance(EclipseEngineOptions options) {
		// The options are ignored here, whereas ECLiPSe's embedded engine is one shared instance
		// per JVM.
		return new EmbeddedEclipse();
	}

	@Override
	public void compile(File f) throws EclipseException, IOException {
		if (!f.isFile()) {
			throw new FileNotFoundException(f.getPath());
		}
		try {
			projog.consultFile(f);
		} catch (RuntimeException e) {
			throw new EclipseException(e.getMessage());
		}
	}

}
