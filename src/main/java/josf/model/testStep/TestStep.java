/*
 * Holds one step that ran, as read from JSON, and renders it as text through lookup tables that
 * Run holds statically. Names come from Run.actionNames and Run.pages, so the same step prints ids
 * before those are filled and names after.
 */
package josf.model.testStep;

import action.type.Run;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A step of a test as it ran.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestStep {
    public String result;
    public boolean isDisabled;
    public TestStepGroup testStepGroup;
    public double executionTimeMs;
    public String actionId;
    public String subActionId;
    public String pageObjectId;
    public String message;

    // The step's text: its action and sub-action by name, the page object it acts on by name (the
    // ids where no name is loaded), then the message of its result.
    @Override
    public String toString() {
        // String.valueOf gives the text null when there is no actionId. For example, a1 named
        // Click on p1 named Login with message ok prints "Click on Login: ok".
        StringBuilder text = new StringBuilder(Run.actionNames.getOrDefault(actionId, String.valueOf(actionId)));
        if (subActionId != null) {
            text.append(" ").append(Run.actionNames.getOrDefault(subActionId, subActionId));
        }
        if (pageObjectId != null) {
            text.append(" on ").append(Run.pages.stream()
                    .filter(page -> pageObjectId.equals(page.id))
                    .map(page -> page.name)
                    .findFirst().orElse(pageObjectId));
        }
        if (message != null) {
            text.append(": ").append(message);
        }
        return text.toString();
    }
}
