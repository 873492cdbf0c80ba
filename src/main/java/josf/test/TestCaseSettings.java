package josf.test;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The browser of a test, by its display name in the server's driver list, and whether the drivers
 * are downloaded instead of taken from the installation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestCaseSettings {
    public String browser;
    public boolean downloadDrivers;
}
