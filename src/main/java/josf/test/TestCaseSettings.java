/*
 * Maps JSON onto the two named fields and keeps every other property in otherSettings, in the
 * order it was read. When the object is written, those entries come out again as top-level
 * properties beside browser and downloadDrivers.
 */
package josf.test;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The browser of a test, by its display name in the server's driver list, and whether the drivers
 * are downloaded instead of taken from the installation.
 */
public class TestCaseSettings {
    public String browser;
    public boolean downloadDrivers;
    // The settings that this class does not name, kept so that settings written back lose none
    @JsonAnySetter
    @JsonAnyGetter
    public Map<String, Object> otherSettings = new LinkedHashMap<>();
}
