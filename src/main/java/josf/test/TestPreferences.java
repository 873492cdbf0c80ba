package josf.test;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The settings of a test: its environment, the page it starts on and its browser.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestPreferences {
    public String activeEnvironmentId;
    public String baseUrl;
    public TestCaseSettings webAUTPreferences;
}
