/*
 * The steps are full TestStep objects, so a group step brings its inner steps along.
 */
package josf.model.gherkin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import josf.model.testStep.TestStep;

/**
 * The steps that ran for one step definition of a scenario.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StepDefinitionRunData {
    public List<TestStep> steps;
}
