/*
 * Tests Configuration, a static store shared across tests. The config action sets an item that get
 * reads back, and an unknown key becomes an action exception. The project id is resolved from a
 * workspace file, and the chosen project is reset after each test so it cannot leak into others.
 */
package config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import action.BaseAction;

import handler.ArgumentHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest {

    @AfterEach
    void chooseNoProject() {
        // With both name and path null, getProjectId goes back to taking the first workspace
        // entry, as the second test shows at its start.
        Configuration.setProject(null, null);
    }

    @Test
    void anItemSetThroughTheActionIsReadBackAndAnUnknownKeyFails() {
        BaseAction config = ArgumentHandler.init("--config", "selenium-server", "http://localhost:4445").getActions().get(0);
        config.execute();
        assertTrue(config.getResult().getExceptions().isEmpty());
        assertEquals("http://localhost:4445", Configuration.get(ConfigurationItem.SELENIUM_SERVER));

        BaseAction unknown = ArgumentHandler.init("-c", "colour", "red").getActions().get(0);
        unknown.execute();
        // An unsupported key is reported in the action's result rather than thrown out of execute.
        assertEquals("The option `colour` is not supported.", unknown.getResult().getExceptions().get(0).getMessage());
    }

    @Test
    void theProjectIsChosenFromTheWorkspaceFile(@TempDir Path folder) throws Exception {
        Path workspace = folder.resolve("workspace.json");
        Configuration.set(ConfigurationItem.WORKSPACE, workspace.toString());
        // While the workspace file does not exist, getProjectId throws IllegalStateException.
        assertThrows(IllegalStateException.class, Configuration::getProjectId);

        Files.writeString(workspace, "[{\"name\": \"A\", \"path\": \"/a\"}, {\"name\": \"B\", \"path\": \"/b\"}]");
        // With no project set, the first listed entry wins.
        assertEquals("A", Configuration.getProjectId());
        Configuration.setProject("B", null);
        assertEquals("B", Configuration.getProjectId());
        IllegalArgumentException notListed = assertThrows(IllegalArgumentException.class, () -> Configuration.setProject("C", null));
        assertEquals("Project `C` is not listed in the workspace file", notListed.getMessage());

        // A path alone selects the entry with that path.
        Configuration.setProject(null, "/b");
        assertEquals("B", Configuration.getProjectId());
        // An unlisted path adds a new entry whose id is a random UUID; the entry is written to the
        // workspace file and returned again on the next call.
        Configuration.setProject(null, "/new");
        String added = Configuration.getProjectId();
        UUID.fromString(added);
        assertTrue(Files.readString(workspace).contains(added));
        assertEquals(added, Configuration.getProjectId());
    }
}
