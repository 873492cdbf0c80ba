/*
 * A checked exception that carries one failure message and an optional cause, whose message CLI
 * prints too.
 */
package action;

/**
 * A failure of an action, collected in its {@link ActionResult} and printed by the CLI.
 */
public class ActionException extends Exception {
    public ActionException(String message) {
        super(message);
    }

    public ActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
