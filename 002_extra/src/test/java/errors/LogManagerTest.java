/*
 * Checks that an error logged through LogManager lands in the error_log file under the workspace's
 * log_dir. It first checks one known setting, so a wrong settings file fails early.
 */
package errors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import extra.Configuration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

public class LogManagerTest {

    @Test
    void errorsGoToTheFileTheSettingsName() throws IOException {
        assertEquals("meta/rules", Configuration.getProperty("rules_folder"));
        LogManager.getInstance().getErrorLogger().severe("the test's own error");
        String log = Files.readString(Paths.get(Configuration.getWorkspace() + Configuration.getProperty("log_dir"), Configuration.getProperty("error_log")));
        assertTrue(log.contains("the test's own error"), log);
    }
}
