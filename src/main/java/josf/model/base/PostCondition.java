/*
 * failOnError is false when the JSON omits it, and steps stays null rather than empty when there
 * are none.
 */
package josf.model.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import josf.model.testStep.TestStep;

/**
 * Steps that run after a test case. A failing step fails the test case only with failOnError;
 * without it the test case ends as a warning.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostCondition {
    public TestStep[] steps;
    public boolean failOnError;
}
