/*
 * Sets the root log level from the configuration, parses the arguments into actions and runs them
 * in order. Failures collected in an action's result are printed together with its help, and they
 * turn the exit code to 1 while the later actions still run. A thrown exception ends the run at
 * once with exit code 1. The first option's project settings are applied before any action runs.
 */
import action.ActionException;
import action.BaseAction;

import config.Configuration;
import config.ConfigurationItem;

import handler.ArgumentHandler;
import handler.CLIOption;

import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * The start of the CLI: runs the action that the command line names and exits with 1 when it
 * failed, else with 0.
 */
public class CLI {

    public static void main(String[] args) {
        System.exit(run(args));
    }

    static int run(String... args) {
        // An unrecognised log-level value falls back to INFO.
        Configurator.setRootLevel(Level.toLevel(Configuration.get(ConfigurationItem.LOG_LEVEL), Level.INFO));
        boolean failed = false;
        try {
            ArgumentHandler argumentHandler = ArgumentHandler.init(args);
            // An empty option list throws here and so ends the run with exit code 1.
            CLIOption cliOption = argumentHandler.getOptions().get(0);
            Configuration.setProject(cliOption.settings.get("project"), cliOption.settings.get("projectPath"));

            for (BaseAction action : argumentHandler.getActions()) {
                action.execute();
                List<ActionException> exceptions = action.getResult().getExceptions();
                exceptions.forEach(exception -> System.err.println(message(exception)));
                if (!exceptions.isEmpty()) {
                    System.err.println(action.getHelp());
                    failed = true;
                }
            }
        } catch (Exception error) {
            System.err.println(message(error));
            return 1;
        }
        return failed ? 1 : 0;
    }

    // The message, followed by the message of its cause
    private static String message(Throwable error) {
        String message = error.getMessage() != null ? error.getMessage().stripTrailing() : error.toString();
        if (error.getCause() != null) {
            // Only the direct cause is added, on its own line and indented two spaces.
            message += System.lineSeparator() + "  " + error.getCause().getMessage();
        }
        return message;
    }
}
