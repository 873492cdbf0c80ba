/*
 * steps stays null when the JSON has none, and unknown properties are ignored.
 */
package josf.model.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import josf.model.testStep.TestStep;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreCondition {
    public TestStep[] steps;
}
