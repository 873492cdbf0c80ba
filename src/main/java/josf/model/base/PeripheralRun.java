/*
 * Holds one peripheral run's identifiers, link and per-test-case results for Jackson binding;
 * unknown JSON properties are ignored here and in the nested result type.
 */
package josf.model.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PeripheralRun {

    public String peripheralId;
    public String title;
    public String runId;
    public List<GeneratedTestCaseResult> testCases;
    /**
     * Log entries stay untyped maps, so whatever keys the JSON carries are kept as they are.
     */
    public List<Map<String, Object>> shortRunLog;
    public String runLink;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GeneratedTestCaseResult {
        public String title;
        public String plannedTestCaseId;
        public String result;
        public String message;
    }

}
