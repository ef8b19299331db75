// Stand-in for the ECLiPSe engine's Java interface: only the members this project calls. The real
// engine's jar replaces this module.
package com.parctechnologies.eclipse;

public class EclipseEngineOptions {

	private boolean useQueues = true;

	public void setUseQueues(boolean useQueues) {
		this.useQueues = useQueues;
	}

}
