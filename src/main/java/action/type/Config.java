/*
 * Finds the configuration item whose key equals the given option and saves the value under it.
 * When no key matches, it records a failure and saves nothing. The help lists every item with its
 * default, and the keys are padded to 22 columns so the defaults line up.
 */
package action.type;

import action.ActionException;
import action.ArgumentNames;
import action.BaseAction;

import config.Configuration;
import config.ConfigurationItem;

import java.util.Arrays;
import java.util.Optional;

/**
 * Saves a configuration item by its key, e.g. `--config log-level debug`.
 */
@ArgumentNames({"--config", "-c"})
public class Config extends BaseAction {

    @Override
    public void execute() {
        // A missing option becomes empty, so the key comparison below does not throw and the
        // failure message names an empty option.
        if (cliOption.option == null) cliOption.option = "";
        Optional<ConfigurationItem> item = Arrays.stream(ConfigurationItem.values())
                .filter(configurationItem -> configurationItem.getKey().equals(cliOption.option))
                .findFirst();
        if (item.isEmpty()) {
            actionResult.addException(new ActionException(String.format("The option `%s` is not supported.", cliOption.option)));
            return;
        }
        Configuration.set(item.get(), cliOption.value);
        log.info(String.format("`%s` is set to `%s`", cliOption.option, cliOption.value));
    }

    @Override
    public String getHelp() {
        StringBuilder help = new StringBuilder();
        help.append("Usage: josf --config <item> <value>, -c <item> <value>" + '\n');
        help.append("" + '\n');
        help.append("ITEM                   DEFAULT" + '\n');
        for (ConfigurationItem item : ConfigurationItem.values()) {
            help.append(String.format("%-22s %s%n", item.getKey(), item.getDefaultValue()));
        }
        return help.toString();
    }
}
