/*
 * Each item pairs the key that cli.properties and --config use with the default that
 * Configuration.get returns when the file lacks that key. josf-api-uri and josf-app-uri share one
 * default.
 */
package config;

import lombok.Getter;

/**
 * The configuration items, each with the key that `--config` uses and its default value.
 */
@Getter
public enum ConfigurationItem {
    JOSF_API_URI("josf-api-uri", "http://localhost:8080"),
    JOSF_APP_URI("josf-app-uri", "http://localhost:8080"),
    SELENIUM_SERVER("selenium-server", "http://localhost:4444"),
    LOG_LEVEL("log-level", "info"),
    WORKSPACE("workspace", "workspace.json");

    private final String key;
    private final String defaultValue;

    ConfigurationItem(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
