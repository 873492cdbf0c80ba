/*
 * Checks a JOSF installation in three steps, run in a fixed order by execute: the /api/version
 * endpoint answers 200, the reported version is at least 2.13, and a Headless Chrome browser can
 * be opened and closed through the test and webdriver endpoints. Each check catches its own
 * failures, turns them into an ActionException on the shared actionResult and returns false. Later
 * checks still run after a failure, and getResult then reports every failure found.
 */
package action.type;

import action.ActionException;
import action.ActionResult;
import action.ArgumentNames;
import action.CLIAction;
import action.HTTPAction;

import config.ConfigurationItem;

import io.restassured.RestAssured;
import io.restassured.response.Response;

import java.util.Arrays;
import java.util.Comparator;

import josf.test.TestCaseSettings;
import josf.test.TestPreferences;

import org.hamcrest.Matchers;
import org.hamcrest.comparator.ComparatorMatcherBuilder;

@ArgumentNames({ "--verify", "-v" })
public class Verify extends HTTPAction implements CLIAction {
    // Serialises the TestPreferences body that the browser check posts to /api/test.
    private com.fasterxml.jackson.databind.ObjectMapper mapper = josf.util.ObjectMapper.getMapper();
    // Versions compare number by number, so 2.2 is older and 10.0 newer than 2.13
    private static final Comparator<String> VERSION_ORDER = Comparator.comparing(
            (String version) -> Arrays.stream(version.split("\\D+")).mapToInt(Integer::parseInt).toArray(), Arrays::compare);

    @Override
    public void execute() {
        // The three checks are independent: a failed connection does not stop the later ones, and
        // their booleans only feed the debug log lines.
        log.info("Checking connection with JOSF");
        boolean connected = hasConnection();
        log.debug(String.format("Connection is %s", translateBool(connected)));
        log.info("Checking compatibility");
        boolean compatible = hasCompatibleVersion();
        log.debug(String.format("Compatibility is %s", translateBool(compatible)));
        log.info("Checking headless Chrome instance");
        boolean seleniumConfig = hasHeadlessChrome();
        log.debug(String.format("Headless Chrome is %s", translateBool(seleniumConfig)));
    }

    @Override
    public ActionResult getResult() {
        // Returns the result that the checks in execute add their exceptions to, so it reflects
        // the checks only after execute has run.
        return actionResult;
    }

    private boolean hasCompatibleVersion() {
        String failReason = "No compatible version" + '\n';
        try {
            Response r = get("/api/version");
            // The version field is ordered by VERSION_ORDER with greater-or-equal, so a server
            // reporting exactly "2.13" passes.
            r.then()
                .body("version", Matchers.describedAs("a version of at least 2.13",
                        ComparatorMatcherBuilder.comparedBy(VERSION_ORDER).greaterThanOrEqualTo("2.13")));
            return true;
        } catch (Error error) {
            this.actionResult.addException(new ActionException(failReason, error));
            return false;
        } catch (Exception noConnection) {
            this.actionResult.addException(new ActionException("No connection with JOSF available" + '\n', noConnection));
            return false;
        }
    }

    private boolean hasConnection() {
        // Catches Throwable, so a non-200 status and a failed request are both reported with the
        // same no-connection reason.
        String failReason = "No connection with JOSF available" + '\n';
        try {
            Response r = get("/api/version");
            r.then()
            .statusCode(200);
        } catch (Throwable error) {
            this.actionResult.addException(new ActionException(failReason, error));
            return false;
        }

        return true;
    }

    private boolean hasHeadlessChrome() {
        // failReason is replaced at each stage, so an assertion failure carries the message for
        // the step that was running: first the settings fetch with its response body, then the
        // driver-list hint, then the close error.
        StringBuilder failReason = new StringBuilder();
        failReason.append("Error retrieving settings from /api/settings");
        try {
            Response settingsRequest = get("/api/settings");
            failReason.append(settingsRequest.asString());
            settingsRequest.then().statusCode(200);

            // The probe test reuses the project's downloadDrivers setting and otherwise asks only
            // for the "Headless Chrome" browser on a blank page.
            TestPreferences projectPreferences = settingsRequest.getBody().as(TestPreferences.class);
            failReason = new StringBuilder();
            String seleniumServer = config.Configuration.get(ConfigurationItem.SELENIUM_SERVER);
            failReason.append("Your selenium server configuration is missing a headless chrome variant." + '\n');
            failReason.append("Add this json snippet to your driver-list.json file." + '\n');
            failReason.append("{" + '\n');
            failReason.append("  \"displayName\": \"Headless Chrome\"," + '\n');
            failReason.append(String.format("  \"hubUri\": \"%s/wd/hub\",\n", seleniumServer));
            failReason.append("  \"browserName\": \"chrome\"," + '\n');
            failReason.append("  \"arguments\" : [\"--headless\", \"--remote-allow-origins=*\"]" + '\n');
            failReason.append("}" + '\n');

            TestPreferences preferences = new TestPreferences();
            TestCaseSettings testCaseSettings = new TestCaseSettings();
            testCaseSettings.browser = "Headless Chrome";
            testCaseSettings.downloadDrivers = projectPreferences.webAUTPreferences.downloadDrivers;
            preferences.webAUTPreferences = testCaseSettings;
            preferences.baseUrl = "about:blank";

            // Creates a test context, which must answer 201, then asks for its webdriver; a
            // non-201 answer there is reported with the driver-list snippet built above.
            var getContext = post("/api/test", mapper.writeValueAsString(preferences));
            getContext.then().statusCode(201);

            String contextId = getContext.getBody().jsonPath().get("id").toString();
            var getBrowser = get("/api/webdriver/" + contextId);
            // A browser that did not start still leaves the test context to close
            if (getBrowser.statusCode() != 201) RestAssured.delete("/api/test/" + contextId);
            getBrowser.then().statusCode(201);
            try {
                failReason = new StringBuilder();
                failReason.append(String.format("Error closing the Headless Chrome instance. Check Selenium Server Console at `%s/grid/console` for more information.", seleniumServer));
                // Closing the context must answer 200; failures here are caught locally so they
                // carry the Selenium console hint rather than the driver-list snippet.
                getBrowser = RestAssured.delete("/api/test/" + contextId);
                getBrowser.then().statusCode(200);
            } catch (Error error) {
                this.actionResult.addException(new ActionException(failReason.toString(), error));
                return false;
            } catch (Exception noConnection) {
                this.actionResult.addException(new ActionException("No connection with the Selenium Server available" + '\n', noConnection));
                return false;
            }
        } catch (Error error) {
            this.actionResult.addException(new ActionException(failReason.toString(), error));
            return false;
        } catch (Exception noConnection) {
            this.actionResult.addException(new ActionException("No connection with the Selenium Server available" + '\n', noConnection));
            return false;
        }

        return true;
    }

    private String translateBool(boolean b) {
        // Renders a check outcome for the debug log lines in execute.
        return b ? "good" : "bad";
    }

    @Override
    public String getHelp() {
        StringBuilder help = new StringBuilder();
        help.append("Usage: josf --verify, -v" + '\n');
        help.append("" + '\n');
        help.append("Verifies the current installation of this JOSF CLI" + '\n');
        help.append("When this fails, try to rerun it with the log-level set to `debug`" + '\n');
        help.append("josf --config log-level debug" + '\n');
        return help.toString();
    }
}
