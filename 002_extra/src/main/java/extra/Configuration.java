package extra;

import errors.LogManager;

import java.io.FileInputStream;
import java.util.Properties;

//This class is responsible for collecting all previously set properties and making them available through its methods.
public class Configuration {
    //Directories.
    private static final String workspace = "meta/";
    //Config file.
    private static final String conFile = "init.properties";
    private static Properties pMap;

    public static String getWorkspace() {
        return Configuration.workspace;
    }

    public static String getConFile() {
        return Configuration.conFile;
    }

    //Method responsible for loading and holding all user-defined properties.
    public static String getProperty(String label) {
        if (pMap == null) {
            // pMap is set before loading, so a failed load leaves it empty for good. A nested call
            // made while logging the failure then gets null instead of loading again.
            pMap = new Properties();
            try (FileInputStream in = new FileInputStream(Configuration.workspace + Configuration.conFile)) {
                pMap.load(in);
            } catch (Exception ex) {
                // A missing file is logged but not thrown, so every property then reads as null.
                LogManager.getInstance().getErrorLogger().severe("Critical error! Cannot load configuration file at " + Configuration.workspace + Configuration.conFile);
            }
        }
        
        return pMap.getProperty(label);
    }
}
