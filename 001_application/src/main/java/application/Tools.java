/*
 * Compiles the FLUX kernel, then the given specification, in an embedded ECLiPSe engine. It
 * returns the engine's error message, a fixed hint when an IOException occurs, or an empty string
 * when both compile.
 */
package application;

import com.parctechnologies.eclipse.EclipseEngine;
import com.parctechnologies.eclipse.EclipseEngineOptions;
import com.parctechnologies.eclipse.EclipseException;
import com.parctechnologies.eclipse.EmbeddedEclipse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

public class Tools {
	
	public static String ConsistencyCheck(File in)
	{
		String retVal = "";
		EclipseEngineOptions eclipseEngineOptions = new EclipseEngineOptions();
		eclipseEngineOptions.setUseQueues(false);
		try
		{
			EclipseEngine engine = EmbeddedEclipse.getInstance(eclipseEngineOptions);
			// The FLUX kernel is expected next to the specification file
			Path inPath = in.toPath().getParent();
			File flux = new File(inPath.toString(), "flux.pl");
			// The kernel is compiled before the specification file.
			engine.compile(flux);
			engine.compile(in);
		} 
		catch (EclipseException e){
			retVal = e.getMessage();
		}
		catch(IOException e)
		{
			// Any IOException from this block gets this text, including one raised while starting
			// the engine.
			retVal = "You need to place the FLUX kernel (file named flux.pl) in the same folder as the service specification.";
		}
		return retVal;
	}

}
