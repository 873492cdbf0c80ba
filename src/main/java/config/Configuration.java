/*
 * Keeps CLI settings in cli.properties and chooses the project that commands work on from a JSON
 * workspace file, whose path is itself a setting. get and set read the file again on every call,
 * so nothing is cached and the next get sees a saved value. setProject stores the command-line
 * choice in static fields that getProjectId reads, so it must run first, as CLI does before any
 * action.
 */
package config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.UUID;

import josf.util.ObjectMapper;

/**
 * The configuration of the CLI, saved as a properties file in the working directory, and the
 * project that a command works on, chosen from the workspace file.
 */
public final class Configuration {
    /**
     * The path is relative, so it resolves against the working directory and each directory keeps
     * its own settings.
     */
    private static final Path FILE = Paths.get("cli.properties");

    private static String project;
    private static String projectPath;

    private Configuration() {
    }

    // The saved value, else the default of the item
    public static String get(ConfigurationItem item) {
        return load().getProperty(item.getKey(), item.getDefaultValue());
    }

    public static void set(ConfigurationItem item, String value) {
        // Loading first keeps the other saved items, because store rewrites the whole file.
        Properties properties = load();
        properties.setProperty(item.getKey(), value);
        try (Writer writer = Files.newBufferedWriter(FILE)) {
            properties.store(writer, null);
        } catch (IOException e) {
            throw new UncheckedIOException("The configuration could not be saved to " + FILE.toAbsolutePath(), e);
        }
    }

    // The project and projectPath settings of the command line; a given one is checked at once
    public static void setProject(String name, String path) {
        project = name;
        projectPath = path;
        // With both values null nothing is checked, and getProjectId later takes the first listed
        // project.
        if (name != null || path != null) {
            getProjectId();
        }
    }

    // The project id is the name of the chosen project in the workspace file: the project setting,
    // else the one with the projectPath (added under a new UUID when missing), else the first listed.
    public static String getProjectId() {
        Path workspace = Paths.get(get(ConfigurationItem.WORKSPACE));
        ArrayNode projects = readWorkspace(workspace);
        for (JsonNode listed : projects) {
            String name = listed.path("name").asText();
            // A name wins over a path, and with neither set the first entry matches. For example,
            // path /p over entries a at /q and b at /p returns b.
            boolean chosen = project != null ? project.equals(name)
                    : projectPath == null || projectPath.equals(listed.path("path").asText());
            if (chosen) {
                return name;
            }
        }
        if (project != null) {
            throw new IllegalArgumentException(String.format("Project `%s` is not listed in the workspace file", project));
        }
        if (projectPath == null) {
            throw new IllegalStateException(String.format("No project is listed in the workspace file `%s`; "
                    + "add one, or use the setting projectPath", workspace.toAbsolutePath()));
        }
        // Only a path adds an entry: it gets a random UUID as its name, and the whole list is
        // written back so later runs find it by path.
        ObjectNode added = projects.addObject().put("name", UUID.randomUUID().toString()).put("path", projectPath);
        try {
            ObjectMapper.getMapper().writerWithDefaultPrettyPrinter().writeValue(workspace.toFile(), projects);
        } catch (IOException e) {
            throw new UncheckedIOException("The workspace file could not be saved: " + workspace.toAbsolutePath(), e);
        }
        return added.get("name").asText();
    }

    private static ArrayNode readWorkspace(Path workspace) {
        if (!Files.exists(workspace)) {
            return ObjectMapper.getMapper().createArrayNode();
        }
        try {
            // A file that holds JSON other than an array fails this cast and gets the same message
            // as unreadable JSON.
            return (ArrayNode) ObjectMapper.getMapper().readTree(workspace.toFile());
        } catch (IOException | ClassCastException e) {
            throw new IllegalStateException("The workspace file is not a JSON list of projects: " + workspace.toAbsolutePath(), e);
        }
    }

    private static Properties load() {
        Properties properties = new Properties();
        // Without the file, every get falls back to the item defaults.
        if (Files.exists(FILE)) {
            try (Reader reader = Files.newBufferedReader(FILE)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException("The configuration could not be read from " + FILE.toAbsolutePath(), e);
            }
        }
        return properties;
    }
}
