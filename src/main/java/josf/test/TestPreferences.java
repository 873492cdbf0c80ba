/*
 * Binds preferences JSON to three named fields; every other key goes into an insertion-ordered map
 * on read and is written back as a top-level key, so a read-and-write round trip keeps those keys.
 */
package josf.test;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings of a test: its environment, the page it starts on and its browser.
 */
public class TestPreferences {
    public String activeEnvironmentId;
    public String baseUrl;
    public TestCaseSettings webAUTPreferences;
    // The settings that this class does not name, kept so that settings written back lose none
    @JsonAnySetter
    @JsonAnyGetter
    public Map<String, Object> otherSettings = new LinkedHashMap<>();
}
