/*
 * Public, mutable fields filled by the argument handler; settings keep their insertion order, and
 * a setting that was not given reads as null.
 */
package handler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One parsed command line: argument, option, the option's value and the settings that follow, in
 * their order.
 */
public class CLIOption {
    public String argument;
    public String option;
    public String value;
    public Map<String, String> settings = new LinkedHashMap<>();
}
