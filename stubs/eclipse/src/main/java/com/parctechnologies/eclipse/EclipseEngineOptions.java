// Stand-in for the ECLiPSe engine's Java interface: only the members this project calls. The real
// engine's jar replaces this module.
package com.parctechnologies.eclipse;

public class EclipseEngineOptions {

	/**
	 * The stand-in's engine has no queues to the host program, so this changes nothing.
	 */
	public void setUseQueues(boolean useQueues) {
	}

}
