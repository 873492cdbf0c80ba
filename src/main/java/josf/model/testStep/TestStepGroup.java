/*
 * A read model of a group: its inner steps, and a condition whose type is a single string value
 * and whose iterations each hold their own steps. TestStepUtil prints only testSteps and never the
 * iterations.
 */
package josf.model.testStep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The steps of a group step, and the condition that repeats them, e.g. per datasheet row.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestStepGroup {
    public List<TestStep> testSteps;
    public GroupCondition groupCondition;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GroupCondition {
        public ConditionType conditionType;
        public List<TrackingGroup> listOfIterations;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ConditionType {
        public String value;
    }
}
