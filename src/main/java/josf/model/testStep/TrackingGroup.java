/*
 * Each iteration has its own list, apart from the group's testSteps, and the list is null when
 * absent.
 */
package josf.model.testStep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The steps of one iteration of a group.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrackingGroup {
    public List<TestStep> testSteps;
}
