/*
 * Every action gets a logger named after its concrete class and an empty result of its own.
 * cliOption stays null until setCLIOption is called, so execute must come after that call.
 */
package action;

import handler.CLIOption;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An action as the ArgumentHandler builds it: created by its public no-arg constructor, then
 * handed the parsed command line.
 */
public abstract class BaseAction implements CLIAction {
    protected final Logger log = LogManager.getLogger(getClass());
    protected CLIOption cliOption;
    protected ActionResult actionResult = new ActionResult();

    public void setCLIOption(CLIOption cliOption) {
        this.cliOption = cliOption;
    }

    @Override
    public ActionResult getResult() {
        return actionResult;
    }
}
