/*
 * Keeps failures in the order they were added; the Lombok getter returns the live list, so callers
 * see later additions.
 */
package action;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * The failures of one action; an action without exceptions succeeded.
 */
public class ActionResult {
    @Getter
    private final List<ActionException> exceptions = new ArrayList<>();

    public void addException(ActionException exception) {
        this.exceptions.add(exception);
    }
}
