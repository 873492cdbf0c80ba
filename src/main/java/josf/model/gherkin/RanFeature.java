/*
 * A nested read model: a feature, its scenarios, and for each scenario the run data of its step
 * definitions. Every level ignores unknown properties and leaves missing lists null.
 */
package josf.model.gherkin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A gherkin feature as it ran, with its scenarios.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RanFeature {
    public String title;
    public List<RanScenario> scenarios;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RanScenario {
        public String title;
        public List<StepDefinitionRunData> stepDefinitionRunDatas;
    }
}
