package errors;

import extra.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

//The LogManager class is managing the log files of the reasoner.
public class LogManager {

	//We will use a Map to store all the logs, although for now the ERROR_LOG is the only one.
    private HashMap<String, Logger> logs = new HashMap<>();
    /**
     * Created on first call to getInstance and then reused for every later call.
     */
    private static LogManager instance;

    //The error log contains all information about error and exceptions. 
    private class ErrorLog extends Logger {
        protected FileHandler fh;

        public ErrorLog() {
        	
            // No resource bundle is given, so messages are logged as written.
            super("erLogger", null);
            try {
                // The path is the workspace joined to the log_dir property, so a missing property
                // puts "null" into the path.
                File file = new File(Configuration.getWorkspace() + Configuration.getProperty("log_dir"));
                // Creates only the last directory level; an existing directory is left as is.
                file.mkdir();
                fh = new FileHandler(file.getPath() + "/" + Configuration.getProperty("error_log"));
                this.addHandler(fh);
                fh.setFormatter(new SimpleFormatter());
            } catch (IOException | SecurityException ex) {
                System.err.println("Critical error! Failed to initialize error log, check meta/ini.properties");
                // The reasoner does not run without an error log, so a failed setup ends the
                // process.
                System.exit(1);
            }
        }
    }

    //LogManager constructor.
    protected LogManager() {

        logs.put("ERROR_LOG", new ErrorLog());
    }

    //Making the LogManager instance a singleton.
    public static LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }

        return instance;
    }

    //Registers an additional logger; the error log cannot be replaced.
    protected boolean setLogger(String name, Logger logger) {
        
    	// The match ignores case, so no spelling of the error log key can replace it.
    	if (name.equalsIgnoreCase("error_log")) {
            return false;
        }
        
        logs.put(name, logger);
        
        return true;
    }

    //Basic method to get the Logger object of interest outside the class.
    public Logger getErrorLogger() {
        
    	return logs.get("ERROR_LOG");
    }
}
