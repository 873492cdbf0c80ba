package handler;

import action.ArgumentNames;
import action.BaseAction;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.reflections.Reflections;
import org.reflections.scanners.Scanner;

/**
 * Holds the options parsed from one command line. It currently always yields exactly one
 * CLIOption.
 */
public class ArgumentHandler {
    private List<CLIOption> arguments;

    private ArgumentHandler() {
    }

    /**
     * Throws when called with zero arguments, because the first token is always read as the
     * argument name.
     */
    public static ArgumentHandler init(final String... arguments) {
        if (arguments.length == 0) {
            throw new IllegalArgumentException("No arguments were passed");
        }

        ArgumentHandler ah = new ArgumentHandler();
        ah.arguments = parse(arguments);

        return ah;
    }

    /**
     * The first token becomes the argument and the second the option. For "run --file 'a b' key
     * 'v'", the option value is "a b" and the settings are {key=v}.
     */
    private static List<CLIOption> parse(final String... args) {
        List<String> arguments = Arrays.asList(args);
        List<CLIOption> cliOptions = new ArrayList<>();

        CLIOption cliOption = new CLIOption();

        cliOption.argument = arguments.get(0);

        if(arguments.size() > 1) {
            cliOption.option = arguments.get(1);

            String joined = String.join(" ", arguments);
            // 1. Group: Argument Option / Setting Key
            // 2. Group needs to start with any quote for then next group
            // 3. Group should be not greedy and up to next quote identical to the previous group
            Pattern pattern = Pattern.compile("(\\S+)\\s+([\"'`])(.*?)\\2(?=\\s|$)");
            Matcher matcher = pattern.matcher(joined);

            try {
                // the value follows the OPTION: quoted, or else the unquoted third token before
                // the quoted settings
                matcher.find();
                if (matcher.group(1).equals(cliOption.option)) {
                    cliOption.value = matcher.group(3);
                } else {
                    cliOption.value = arguments.get(2);
                    cliOption.settings.put(matcher.group(1), matcher.group(3));
                }

                while (matcher.find()) {
                    cliOption.settings.put(matcher.group(1), matcher.group(3));
                }
            // no quoted values, fall back to the arguments as the shell split them, so a value
            // with spaces stays one token
            } catch (IllegalStateException noQuotesUsed) {
                // Unquoted input expects at least a third token and then alternating key/value
                // tokens; a key without a value at the end gets an empty value.
                // first value is always the value to follow the OPTION
                cliOption.value = args[2];

                if (args.length > 3) {
                    for (int i = 3; i < args.length; i++) {
                        // ++i consumes the value token, so each pass reads one pair.
                        cliOption.settings.put(args[i].trim().split(" ")[0], ++i < args.length ? args[i] : "");
                    }
                }
            }
        }

        cliOptions.add(cliOption);

        return cliOptions;
    }

    public List<CLIOption> getOptions() {
        return this.arguments;
    }

    public List<BaseAction> getActions() {
        List<BaseAction> cliActions = new ArrayList<>();

        this.arguments.forEach(argument -> cliActions.add(parse(argument)));

        return cliActions;
    }

    private BaseAction parse(final CLIOption cliOption) {
        // An AtomicReference lets the lambda below set the result.
        AtomicReference<BaseAction> action = new AtomicReference<>();

        Reflections reflections = new Reflections("action.type", new Scanner[0]);

        for (Class<?> actionClass : reflections.getTypesAnnotatedWith(ArgumentNames.class)) {
            ArgumentNames argumentNames = actionClass.getAnnotation(ArgumentNames.class);

            Arrays.asList(argumentNames.value()).forEach(arg -> {
                arg = arg.replaceAll("-", "");
                if(arg.equals(cliOption.argument.replaceAll("-", ""))) {
                    try {
                        // Requires a public no-arg constructor. Any construction failure is
                        // reported as an inaccessible class.
                        BaseAction newAction = (BaseAction) actionClass.getConstructor().newInstance();
                        newAction.setCLIOption(cliOption);

                        action.set(newAction);
                    } catch (NoSuchMethodException | InstantiationException | IllegalAccessException |
                             InvocationTargetException constructionException) {
                        throw new IllegalArgumentException(String.format("Inaccessible class `%s`",
                                actionClass.getName())
                        );
                    }
                }
            });
        }

        if(action.get() == null) {
            throw new IllegalArgumentException(String.format("Unknown argument `%s`", cliOption.argument));
        }

        return action.get();
    }
}
