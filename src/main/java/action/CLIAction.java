/*
 * CLI calls execute, then reads getResult, and prints getHelp after failures.
 */
package action;

public interface CLIAction {
    void execute();

    String getHelp();

    ActionResult getResult();
}
