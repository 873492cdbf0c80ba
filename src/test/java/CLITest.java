/*
 * Checks command-line parsing. ArgumentHandler.init turns raw arguments into actions and options,
 * and the long and short form of a flag pick the same action type. An unknown flag throws with a
 * fixed message. CLI.run returns 1 for no arguments, an unknown flag or an unsupported config key.
 * It also checks how quoted and unquoted values and settings are split.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import action.type.Config;
import action.type.Run;
import action.type.Verify;

import handler.ArgumentHandler;
import handler.CLIOption;

import java.util.Map;

import org.junit.jupiter.api.Test;

class CLITest {

    @Test
    void theArgumentPicksItsActionByEitherName() {
        assertInstanceOf(Verify.class, ArgumentHandler.init("--verify").getActions().get(0));
        assertInstanceOf(Verify.class, ArgumentHandler.init("-v").getActions().get(0));
        assertInstanceOf(Run.class, ArgumentHandler.init("-r", "playbook", "pb").getActions().get(0));
        assertInstanceOf(Config.class, ArgumentHandler.init("--config", "log-level", "info").getActions().get(0));

        IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class,
                () -> ArgumentHandler.init("--nope").getActions());
        assertEquals("Unknown argument `--nope`", unknown.getMessage());
        assertEquals(1, CLI.run());
        assertEquals(1, CLI.run("--nope"));
        // A known flag with an unknown key also returns 1, so a failed config action counts as a
        // failure, not only a parse error.
        assertEquals(1, CLI.run("--config", "colour", "red"));
    }

    @Test
    void valueAndSettingsAreReadQuotedOrUnquoted() {
        // The arguments after the value pair up as key and value into settings: environment gives
        // dev and retryCount gives 2, and both stay strings.
        CLIOption unquoted = ArgumentHandler.init("-r", "playbook", "pb1", "environment", "dev", "retryCount", "2").getOptions().get(0);
        assertEquals("-r", unquoted.argument);
        assertEquals("playbook", unquoted.option);
        assertEquals("pb1", unquoted.value);
        assertEquals(Map.of("environment", "dev", "retryCount", "2"), unquoted.settings);
        // A value with spaces that the shell hands on as one argument stays one value
        assertEquals(Map.of("environment", "my env", "retryCount", "2"),
                ArgumentHandler.init("-r", "playbook", "pb1", "environment", "my env", "retryCount", "2").getOptions().get(0).settings);

        // Single quotes, backticks and double quotes are all stripped, from the value as well as
        // from each setting.
        CLIOption quoted = ArgumentHandler.init("-r", "playbook", "'my pb'", "environment", "`my env`", "browser", "\"Headless Chrome\"").getOptions().get(0);
        assertEquals("my pb", quoted.value);
        assertEquals(Map.of("environment", "my env", "browser", "Headless Chrome"), quoted.settings);

        // The help's example: an unquoted value before a quoted setting
        CLIOption mixed = ArgumentHandler.init("-r", "playbook", "my-pb-id", "environment", "'my environment'").getOptions().get(0);
        assertEquals("my-pb-id", mixed.value);
        assertEquals(Map.of("environment", "my environment"), mixed.settings);
    }
}
