/*
 * Runs one playbook of the project from the command line and reports its results. execute resolves
 * the playbook by id or name over the HTTP API and can unlock the project secrets first. It then
 * opens a headless Chrome or Edge browser on the app's playbook run page and polls the JSON shown
 * there until its status is done or the run is judged stalled. A finished run is fetched in full,
 * written as a timestamped JSON file and a JUnit XML report, and turned into a table of pass,
 * fail, skip and warning rows. A browser override is written into the project settings before the
 * run and restored in a finally block, and errors go into actionResult instead of being thrown.
 */
package action.type;

import action.ActionException;
import action.ArgumentNames;
import action.CLIAction;
import action.HTTPAction;

import cli.reporting.ResultTable;
import cli.reporting.RunResult;
import cli.reporting.junit.FileReporter;
import cli.reporting.junit.adapter.PlaybookRunAdapter;
import cli.reporting.junit.model.Testcase;
import cli.reporting.junit.model.Testsuite;
import cli.reporting.junit.model.Testsuites;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;

import config.ConfigurationItem;

import io.restassured.RestAssured;
import io.restassured.config.ObjectMapperConfig;
import io.restassured.response.Response;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import josf.action.Status;
import josf.model.base.PeripheralRun;
import josf.model.base.PlayBookRun;
import josf.model.base.Playbook;
import josf.model.base.TraditionalTestCase;
import josf.model.environments.EnvironmentsModel;
import josf.model.gherkin.StepDefinitionRunData;
import josf.model.pageObjects.PageObjectModel;
import josf.model.testStep.TestStep;
import josf.model.testStep.TestStepGroup;
import josf.model.testStep.TrackingGroup;
import josf.test.TestPreferences;
import josf.util.ObjectMapper;

import org.apache.commons.lang3.SystemUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.edge.EdgeDriverService;
import org.openqa.selenium.edge.EdgeOptions;

@ArgumentNames({"--run", "-r"})
public class Run extends HTTPAction implements CLIAction {

    // Base URL of the app, read from the configuration once per instance; the run page URL is
    // built from it in runPlaybook.
    private String JOSF_APP_URL = config.Configuration.get(ConfigurationItem.JOSF_APP_URI);
    // The mapper from ObjectMapper.getMapper(); execute installs it into RestAssured, and
    // runPlaybook turns off its failures on unknown and ignored properties, so both effects reach
    // every later use of this instance.
    private com.fasterxml.jackson.databind.ObjectMapper mapper = ObjectMapper.getMapper();
    // Public and static, so code outside this class can reach it; it maps action and sub-action
    // ids to names, is filled by getJosfActions only when a finished run has a run id, and is
    // replaced by an empty map at the end of runPlaybook.
    public static HashMap<String, String> actionNames = new HashMap<>();
    // Page objects of the project, loaded and reset at the same points as actionNames, so they
    // hold data only while a run's results are being reported.
    public static List<PageObjectModel> pages = new ArrayList<>();

    // Runs a playbook of the project
    @Override
    public void execute() {

        // RestAssured.config is process-wide static state, so from here on every response.as(...)
        // in this class deserializes through the same mapper and its settings.
        RestAssured.config = RestAssured.config()
                .objectMapperConfig(ObjectMapperConfig.objectMapperConfig()
                        .jackson2ObjectMapperFactory((cls, charset) -> mapper));

        // A switch on a null String throws NullPointerException, so a missing option becomes ""
        // and lands in the unsupported branch.
        if (cliOption.option == null) cliOption.option = "";
        switch (cliOption.option) {
            case "playbook":
                // Strips every single quote, backtick and double quote from the value, e.g. 'my
                // playbook' becomes my playbook, so the shell quoting styles listed in the help
                // all work.
                String nameOrId = cliOption.value.replaceAll("['`\"]", "");
                Map<String, String> settingsMap = cliOption.settings;

                StringBuilder activeSettings = new StringBuilder();
                activeSettings.append("\nActive settings:\n");
                // Logs every setting; secretsPassword is shown as "(empty)" or "*****" so its
                // value never reaches the log, and all other values are printed as given.
                settingsMap.forEach(
                        (k, v) -> { if ("secretsPassword".equals(k)) {
                            activeSettings.append(" - ").append(k).append(": ").append(v.isEmpty() ? "(empty)" : "*****").append("\n");
                        } else {
                            activeSettings.append(" - ").append(k).append(": ").append(v).append("\n"); } }
                );
                log.info(activeSettings.toString());


                // Runs before the retry and timeout settings are parsed; an unknown playbook
                // throws IllegalArgumentException, which is not caught in execute and so leaves
                // this method.
                Playbook playbook = getPlaybook(nameOrId);

                String retryCountOption = settingsMap.get("retryCount");
                // Defaults to 0 retries; a non-numeric value throws NumberFormatException from
                // Integer.parseInt.
                int retryCount = retryCountOption != null ? Integer.parseInt(retryCountOption) : 0;

                String testTimeoutInMinutesOption = settingsMap.get("testTimeoutInMinutes");
                // Defaults to 15 minutes; the value goes into the run URL and also sets the time
                // limit of the RunWatch in runPlaybook.
                int testTimeoutInMinutes = testTimeoutInMinutesOption != null ? Integer.parseInt(testTimeoutInMinutesOption) : 15;

                String secretsPassword = settingsMap.get("secretsPassword");
                // Unlocking is tried only when the key is present; an empty value still counts as
                // given and fails in unlockProject, and the break then skips the run entirely.
                if (secretsPassword != null) {
                    String unlockFailure = unlockProject(secretsPassword);
                    if (unlockFailure != null) {
                        actionResult.addException(new ActionException(unlockFailure));
                        break;
                    }
                }

                // environment and browser may be null, which keeps the project's own environment
                // and browser settings.
                runPlaybook(playbook, settingsMap.get("environment"), settingsMap.get("browser"), retryCount, testTimeoutInMinutes, settingsMap);
                break;
            default:
            // default is placed before case "" so both reach the same message, e.g. option
            // "project" gives "The option `project` is not supported."
            case "":
                actionResult.addException(new ActionException(String.format("The option `%s` is not supported.", cliOption.option)));
                break;
        }
    }

    // Unlocks the secrets of the project, so e.g. the AI key can be resolved during the run
    // Returns null when the project could be unlocked, otherwise an error message (the run then gives up)
    private String unlockProject(String secretsPassword) {
        // Checked before any HTTP call, so an empty password never reaches the server.
        if (secretsPassword.isEmpty()) {
            return "The secretsPassword is empty, so the secrets of the project stay locked. "
                    + "Does the (secret) pipeline variable reach the command line?";
        }
        // The password is sent as Base64 of its UTF-8 bytes, e.g. "abc" is sent as "YWJj".
        String encodedPassword = Base64.getEncoder()
                .encodeToString(secretsPassword.getBytes(StandardCharsets.UTF_8));
        String projectId = config.Configuration.getProjectId();

        Response response = post("/api/security/unlock/" + projectId, encodedPassword);

        // The status and raw body are handed to the static unlockFailure, which holds all the
        // interpretation.
        return unlockFailure(response.statusCode(), response.getBody().asString());
    }

    // Translates the unlock response into an error message (null = success)
    static String unlockFailure(int statusCode, String body) {
        // Only status 200 counts as success; any other code, redirects and 204 included, produces
        // a message.
        if (statusCode == 200) {
            return null;
        }
        String reason = null;
        try {
            JSONObject json = new JSONObject(body);
            // optString with a null fallback yields null when errorMessage is missing, so the
            // message then ends with just the status code.
            reason = json.optString("errorMessage", null);
        } catch (Exception ignored) {
            // The body is not JSON, the status code alone has to do
        }
        // E.g. status 401 with body {"errorMessage":"Wrong password"} gives "...(HTTP 401): Wrong
        // password", while a non-JSON or blank reason gives "...(HTTP 401)."
        return "The secrets of the project could not be unlocked with the secretsPassword (HTTP " + statusCode + ")"
                + (reason == null || reason.isBlank() ? "." : ": " + reason);
    }

    // Return the playbook based on name and id
    private Playbook getPlaybook(String nameOrId) {
        // Loads every playbook of the project in one request; matching below is case-insensitive
        // and an id match always wins over a name match.
        List<Playbook> playbooks = Arrays.asList(get("api/playbook")
                .getBody().as(Playbook[].class)
        );

        // Look by id
        Optional<Playbook> found = playbooks.parallelStream()
                .filter(playbook -> playbook.getId().equalsIgnoreCase(nameOrId))
                .findFirst();
        // findFirst keeps encounter order even on a parallel stream, so the first playbook in the
        // API's order wins when several share an id.
        if (found.isPresent()) return found.get();

        // Look by name
        found = playbooks.parallelStream()
                .filter(playbook -> playbook.getName().equalsIgnoreCase(nameOrId))
                .findFirst();
        if (found.isPresent()) return found.get();

        // Reached when neither an id nor a name matched.
        throw new IllegalArgumentException("Playbook with name or ID not found");
    }

    // Run a testcase
    private void runPlaybook(Playbook playbook, String environmentName, String browserName, int retryCount, int testTimeoutInMinutes, Map<String, String> settingsMap) {
        // These settings change the mapper that RestAssured also uses, so they stay in effect
        // after this method returns.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);

        boolean waitForCompletion = false;
        // Sleep in milliseconds between two reads of the run page.
        int pollingInterval = 1000;
        // Each phase below overwrites failReason first, so the exception recorded in catch carries
        // the label of the last phase entered before the error.
        String failReason = "Error running the playbook with id " + playbook.getId();
        WebDriver driver = null;
        // The browser before any override, written back by the finally block
        String currentBrowserName = null;

        try {
            String playbookName = playbook.getName();
            // A playbook without a name is treated as not found.
            if (playbookName == null)
                throw new IllegalArgumentException("Playbook with id/name `" + playbook.getId() + "` not found");

            log.info("Verifying settings");
            failReason = "Settings file not found";
            Response settingsRequest = get("/api/settings");
            // then().statusCode(200) throws an AssertionError on any other status; that is an
            // Error, not an Exception, and is caught only because the catch takes Throwable.
            settingsRequest.then().statusCode(200);

            TestPreferences projectPreferences = settingsRequest.getBody().as(TestPreferences.class);
            // A fresh local object used only to hold the environment id and build the run URL; it
            // is never sent to the server.
            TestPreferences preferences = new TestPreferences();


            // A null environment name gives a null id without a request, and a name that matches
            // nothing also gives null, so the run then goes without an environment segment.
            preferences.activeEnvironmentId = getEnvironmentByName(environmentName);
            // The browser read here, before any override, is what is written back after the run,
            // also when it fails or stalls.
            currentBrowserName = projectPreferences.webAUTPreferences.browser;
            if (browserName != null) {
                // Writes the override into the project settings on the server before the browser
                // is started.
                setBrowserName(browserName);
            }

            if (preferences.activeEnvironmentId != null) {
                log.info(String.format("Using environment '%s' (%s)", environmentName, preferences.activeEnvironmentId));
                // E.g. retryCount 2, timeout 15, project p1, playbook pb1 and environment e1 give
                // <app url>/josf-app/#/playbook/run/2/15/p1/pb1/e1; the other branch simply omits
                // the last segment.
                preferences.baseUrl = String.format("%s/josf-app/#/playbook/run/%s/%s/%s/%s/%s", JOSF_APP_URL, retryCount, testTimeoutInMinutes, config.Configuration.getProjectId(), playbook.getId(), preferences.activeEnvironmentId);
            } else {
                preferences.baseUrl = String.format("%s/josf-app/#/playbook/run/%s/%s/%s/%s", JOSF_APP_URL, retryCount, testTimeoutInMinutes, config.Configuration.getProjectId(), playbook.getId());
            }

            // if engine does not exist, default to chrome
            String engineType = settingsMap.get("engine");
            // getDriver treats every value other than "edge" as Chrome, so an unknown engine name
            // also starts Chrome.
            if (engineType == null) {
                engineType = "chrome";
            }
            driver = getDriver(projectPreferences, engineType);

            // Starts a new run
            driver.get(preferences.baseUrl);
            // Loading this page is what starts the run; the loop below reads its outcome from the
            // same page.
            log.info("Starting: " + preferences.baseUrl);

            log.info("Playbook `" + playbookName + "` (" + playbook.getId() + ") is currently running... Polling for completion");
            failReason = "Error while polling for playbook completion";

            // Poll for completion
            boolean polling = true;
            // Starts empty and keeps the last parsed result across rounds in which the page showed
            // nothing.
            RunResult result = new RunResult();

            // Watches the progress of the run, so a run that stalls is given up instead of polled forever
            RunWatch watch = new RunWatch(Duration.ofMinutes(testTimeoutInMinutes), System.currentTimeMillis());

            while (polling) {
                // Null whenever the result element is missing, blank or stale, which is normal
                // while the page is still loading.
                String runResultRaw = readRunResult(driver);
                long now = System.currentTimeMillis();
                if (runResultRaw != null) {
                    result = mapper.readValue(runResultRaw, RunResult.class);
                }

                // observe gets the raw text, the parsed result and the time; it returns a line to
                // log or null.
                String progress = watch.observe(runResultRaw, result, now);
                if (progress != null) {
                    log.info(progress);
                }

                // Requires a result read in this round, so a result parsed in an earlier round
                // alone never ends the loop; only the status "done" does.
                if (runResultRaw != null && "done".equals(result.getStatus())) {
                    polling = false;
                    log.info("Run completed!");
                } else {
                    // stalled returns the reason the run is given up, or null to keep polling.
                    String stalled = watch.stalled(now);
                    if (stalled != null) {
                        failReason = stalled;
                        // Logs the last raw result, the current URL and up to 2000 characters of
                        // the page text so the log shows where the run stopped.
                        log.error(stalled + "\nLast result: " + runResultRaw + "\nPage: " + driver.getCurrentUrl() + "\n" + pageText(driver));
                        // Leave a JUnit report behind, so the pipeline shows what happened
                        writeStalledReport(playbookName, stalled);
                        // Thrown so the catch below records the stall, with failReason already set
                        // to the same text.
                        throw new IllegalStateException(stalled);
                    }
                    Thread.sleep(pollingInterval);
                }
            }

            // Reset to before settings
            driver.quit();
            // Cleared so the finally block does not quit the same browser a second time.
            driver = null;

            ResultTable table = new ResultTable();

            // Without a run id no report files are written and the table below is printed empty.
            if (result.getRunId() != null) {
                // Gets the initial action JSON data
                actionNames = getJosfActions();
                // Loaded only now, after the browser has closed, and kept for the report phase
                // until the reset at the end of this method.
                pages = getPages();

                Response run = get(String.format("/api/playbook-run/%s/%s", playbook.getId(), result.getRunId()));

                failReason = "Unable to parse report";
                final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
                // A 14-digit local timestamp down to the second prefixes both report files, so two
                // runs in the same second overwrite each other's files.
                final String dateTime = LocalDateTime.now().format(formatter);
                log.info("writing run report (json)");
                // The body is written as a single line followed by a line separator; Files.write
                // creates or truncates the file.
                Path jsonReport = Files.write(
                        Paths.get(dateTime + "-playbook-run.json"),
                        Collections.singleton(run.getBody().asString()));

                log.info("writing junit report (xml)");
                // Write the JUnit report
                PlayBookRun playBookRun = mapper.readValue(Files.readAllBytes(jsonReport), PlayBookRun.class);
                log.info("Adapting...");
                PlaybookRunAdapter adapter = new PlaybookRunAdapter(playBookRun);
                log.info("Reporting...");

                // The adapter turns the playbook run into the JUnit model and FileReporter
                // serializes that model to XML.
                FileReporter reporter = new FileReporter(adapter.output());
                failReason = "Unable to write report";
                log.info("Writing...");
                reporter.writeToFile(new File(dateTime + "-junit-report.xml"));

                failReason = "Unable to check test results";
                log.info("Parsing...");
                // Gherkin scenarios are judged per step definition, traditional test cases per
                // step, then the peripheral runs are added, one table row each.
                playBookRun.playListRuns.forEach(playList -> {
                    playList.features.forEach(feature -> {
                        feature.scenarios.forEach(scenario -> {

                            // This CLI now have to supports the check of errors on the stepdefinition level (for gherkin) and on the testcase
                            // for classic test recorded and group start
                            boolean scenarioHasError = false;
                            boolean scenarioSkipped = false;
                            List<Boolean> stepDefinitionSkipped = new ArrayList<>();
                            // scenarioHasError is never reset between step definitions, so one
                            // failing step anywhere marks the whole scenario failed.
                            for (StepDefinitionRunData sd : scenario.stepDefinitionRunDatas) {

                                // If the stepDefinition step has an error, break
                                for (TestStep step : sd.steps) {
                                    if (isError(step)) {
                                        scenarioHasError = true;
                                        break;
                                    }
                                }

                                // Checks here the number of steps that were skipped for the stepDefinition
                                long skippedStepCount = sd.steps.stream().filter(this::stepSkipped).count();

                                // A step definition with no steps counts as skipped, since 0
                                // skipped equals 0 steps.
                                stepDefinitionSkipped.add(skippedStepCount == sd.steps.size()); // all steps are skipped thus all skipped
                            }

                            // On skipping, all the stepDefinition must be skipped for the scenario to be considered skipped
                            scenarioSkipped = stepDefinitionSkipped.stream().allMatch(stepIsSkipped -> stepIsSkipped);

                            // An error outranks skipping: a scenario with one failing step and the
                            // rest skipped is FAIL.
                            if (scenarioHasError) {
                                table.addReport(Status.FAIL, scenario.title);
                            } else if (scenarioSkipped) {
                                    table.addReport(Status.SKIP, scenario.title);
                            } else {
                                table.addReport(Status.PASS, scenario.title);
                            }
                        });
                    });

                    // Checks the results of the run, can it be a warning
                    for (TraditionalTestCase testCase : playList.testCases) {

                        boolean hasError = false;
                        boolean skipped = false;
                        boolean postHasError = false;

                        // If the test steps have an error, break
                        for (TestStep step : testCase.steps) {
                            // hasError is reassigned each step but the loop stops at the first
                            // error, so it ends true exactly when some step failed.
                            hasError = isError(step);
                            if (hasError) break;
                        }

                        // Post-conditions are optional; without one postHasError stays false.
                        if (testCase.postCondition != null) {

                            for (TestStep step : testCase.postCondition.steps) {
                                postHasError = isError(step);
                                if (postHasError) break;
                            }
                        }


                        // Checks here the number of steps that were skipped for the testCase
                        long skippedCount = Arrays.asList(testCase.steps).stream().filter(this::stepSkipped).count();

                        // Skipped when all steps were skipped
                        if (skippedCount == testCase.steps.length) {
                            // As with step definitions, a test case with no steps counts as
                            // skipped.
                            skipped = true;
                        }

                        // A failing post-condition marks the title, e.g. "Login - Post condition
                        // failed", in every branch below.
                        String reportTitle = (postHasError) ? testCase.title + " - Post condition failed" : testCase.title;
                        // Order of precedence: step error is FAIL; post-condition error is FAIL or
                        // WARNING by failOnError; an explicit skip or all steps skipped uses
                        // skipStatus; otherwise PASS.
                        if (hasError) {
                            table.addReport(Status.FAIL, reportTitle);
                        } else if (!hasError && postHasError) {
                            // A failed post-condition is either a warning or a fail
                            if (testCase.postCondition.failOnError) {
                                table.addReport(Status.FAIL, reportTitle);
                            } else {
                                table.addReport(Status.WARNING, reportTitle);
                            }
                        } else if (testCase.skip || skipped) {
                            // skipStatus is upper-cased and looked up as a Status name, e.g.
                            // "warning" gives Status.WARNING; an unknown name throws
                            // IllegalArgumentException, recorded as "Unable to check test
                            // results".
                            Status customState = testCase.skipStatus == null ? Status.SKIP : Status.valueOf(testCase.skipStatus.toUpperCase());
                            table.addReport(customState, reportTitle);
                        } else {
                            table.addReport(Status.PASS, reportTitle);
                        }
                    }

                    // Adds the results of the peripheral runs of the play list
                    addPeripheralReports(table, playList.peripheral);
                });
                log.info("Results parsed");

                failReason = "The test run has failures";
            }
            log.info("Test run completed" + "\n");
            table.printResultTable();
        } catch (Throwable error) {
            // Everything thrown in the run, assertion errors and InterruptedException from the
            // sleep included, ends up here as one ActionException labelled with the current
            // failReason.
            actionResult.addException(new ActionException(failReason, error));
        } finally {
            // Non-null only when the run threw before the browser was quit in the normal path; a
            // failure to quit is logged so it cannot hide the original error.
            if (driver != null) {
                try {
                    driver.quit();
                } catch (Exception e) {
                    log.warn("The browser of the run could not be closed: " + e.getMessage());
                }
            }
            // Reset to before settings, also after a failure or a stall
            if (browserName != null && currentBrowserName != null) {
                try {
                    setBrowserName(currentBrowserName);
                } catch (Exception e) {
                    actionResult.addException(new ActionException("The browser could not be reset to " + currentBrowserName, e));
                }
            }
        }

        // Resets
        pages = new ArrayList<>();
        // Reached after both success and failure, since the catch above takes every Throwable.
        actionNames = new HashMap<>();
    }

    // Reads the run result from the page. null when not there (yet): no error here, the run may simply not have
    // produced the result.
    private String readRunResult(WebDriver driver) {
        try {
            // Takes the textContent of the first code element on the page; findElement waits up to
            // the 2-second implicit wait set in getDriver before it gives up.
            String raw = driver.findElement(By.xpath("//code")).getAttribute("textContent");
            return raw == null || raw.isBlank() ? null : raw;
        } catch (NoSuchElementException | StaleElementReferenceException ignored) {
            // Only missing and stale elements are treated as "no result yet"; any other WebDriver
            // error propagates to the catch in runPlaybook.
            return null;
        }
    }

    // Reads the visible text of the run page, so a stalled polling leaves a clue what the page says instead of
    // leaving no traces at all. The text of the page is limited to a readable size.
    private String pageText(WebDriver driver) {
        try {
            String text = driver.findElement(By.tagName("body")).getText();
            // E.g. a page text of 5000 characters becomes its first 2000 characters followed by
            // "...".
            return text.length() > 2000 ? text.substring(0, 2000) + "..." : text;
        } catch (Exception e) {
            return "(the page could not be read: " + e.getMessage() + ")";
        }
    }

    // Leaves a JUnit report behind for a stalled run, so a failed pipeline shows what happened.
    private void writeStalledReport(String playbookName, String failReason) {
        // Builds one test case with status ERROR and an error of type STALLED inside one suite,
        // with tests and errors counted as 1 at both levels.
        try {
            cli.reporting.junit.model.Error error = new cli.reporting.junit.model.Error();
            error.setType("STALLED");
            error.setMessage(failReason);

            Testcase testcase = new Testcase();
            testcase.setName("Playbook " + playbookName);
            testcase.setClassname("playbook");
            testcase.setStatus("ERROR");
            testcase.getError().add(error);

            Testsuite suite = new Testsuite();
            suite.setName(playbookName);
            suite.setTests(1);
            suite.setErrors(1);
            suite.getTestcase().add(testcase);

            Testsuites suites = new Testsuites();
            suites.setName(playbookName);
            suites.setTests(1);
            suites.setErrors(1);
            suites.getTestsuite().add(suite);

            String dateTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            // Named with the same timestamp pattern as the normal JUnit report, so tooling that
            // picks up the regular report finds this one too.
            new FileReporter(suites).writeToFile(new File(dateTime + "-junit-report.xml"));
        } catch (Exception e) {
            // Only logged, so the stall exception thrown afterwards in runPlaybook is still the
            // one that gets recorded.
            log.error("The report of the stalled run could not be written: " + e.getMessage());
        }
    }

    // Turns the generated test cases of the peripheral runs into test results in the output table.
    static void addPeripheralReports(ResultTable table, List<PeripheralRun> peripheral) {
        // A null list adds no rows, and a run without test cases is skipped.
        if (peripheral == null) return;
        for (PeripheralRun run : peripheral) {
            if (run.testCases == null) continue;
            for (int index = 0; index < run.testCases.size(); index++) {
                PeripheralRun.GeneratedTestCaseResult generated = run.testCases.get(index);
                // Test cases are numbered from 1, so the third generated case is passed index 3
                // for its title.
                String title = PlaybookRunAdapter.peripheralTestName(run, generated, index + 1);
                // Case-insensitive, e.g. "pass" becomes PASS; a null result becomes ERROR and,
                // like every value other than PASS or SKIP, is reported as FAIL.
                String result = generated.result == null ? "ERROR" : generated.result.toUpperCase();
                switch (result) {
                    case "PASS":
                        table.addReport(Status.PASS, title);
                        break;
                    case "SKIP":
                        table.addReport(Status.SKIP, title);
                        break;
                    default:
                        table.addReport(Status.FAIL, title);
                        break;
                }
            }
        }
    }

    // Retrieves the action names from josf
    private HashMap<String, String> getJosfActions() {

        // Retrieving the JSON data
        HashMap<String, String> actionNames = new HashMap<>();
        // The body is a JSON object whose every key holds an array of actions, each with actionId,
        // name and optional subActions that carry subActionId and name.
        Response response = get("/api/action/");
        String jsonResponseString = response.getBody().asString();

        // Creates JSONObject from the response
        JSONObject jsonResponse = new JSONObject(jsonResponseString);

        Iterator<String> keys = jsonResponse.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getJSONArray and getString throw JSONException when a key is missing or has another
            // type.
            JSONArray actionPack = jsonResponse.getJSONArray(key);

            actionPack.forEach(actionObj -> {
                JSONObject action = (JSONObject) actionObj;
                String actionId = action.getString("actionId");
                String actionName = action.getString("name");
                // Actions and sub-actions share one flat map, so a later entry with the same id
                // overwrites the earlier name.
                actionNames.put(actionId, actionName);

                JSONArray subActions = action.optJSONArray("subActions");
                if (subActions != null) {
                    for (Object subObj : subActions) {
                        JSONObject subAction = (JSONObject) subObj;
                        String subActionId = subAction.getString("subActionId");
                        String subActionName = subAction.getString("name");
                        actionNames.put(subActionId, subActionName);
                    }
                }
            });
        }
        return actionNames;
    }

    // Return a list of pages from josf
    private List<PageObjectModel> getPages() {
        try {
            // Any parse error of the page objects is logged and an empty list is returned instead,
            // so the report can still be built.
            return Arrays.asList(ObjectMapper
                    .getMapper()
                    .readValue(
                            get("/api/page-object").asString(),
                            PageObjectModel[].class));
        } catch (JsonMappingException e) {
            log.error(e);
        } catch (JsonProcessingException e) {
            log.error(e);
        }

        // An empty list, as Arrays.asList on a zero-length array.
        return Arrays.asList(new PageObjectModel[0]);
    }

    // Checks if a step group has errors
    private boolean hasGroupError(TestStepGroup group) {
        // Without a complete group condition the group's own testSteps are checked; with a
        // "datasheet" condition the steps of each iteration are checked instead; any other
        // condition type yields false.
        if (group == null || group.groupCondition == null
                || group.groupCondition.conditionType == null
                || group.groupCondition.listOfIterations == null) {
            for (TestStep step : group.testSteps) {
                if (isError(step)) {
                    return true;
                }
            }
        } else {
            String value = group.groupCondition.conditionType.value;
            if (value != null && "datasheet".equals(value) && group.groupCondition.listOfIterations != null) {
                for (TrackingGroup trackingGroup : group.groupCondition.listOfIterations) {
                    for (TestStep step : trackingGroup.testSteps) {
                        if (isError(step)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private String printEnvironmentVariables(Map<String, String> variables) {
        StringBuilder vars = new StringBuilder();
        // Each variable becomes a new line of the form "  name:  value".
        variables.forEach(
                (name, value) -> vars.append("\n  " + name + ":  " + value)
        );
        return vars.toString();
    }

    private boolean stepSkipped(TestStep s) {
        // A failed step is never counted as skipped.
        if (isError(s)) return false;
        // A step without a result counts as skipped; one with a result counts only when it is
        // exactly "SKIP", so "PASS" or "skip" give false.
        if (s.result != null) {
            if (!s.result.equals("SKIP")) {
                return false;
            }
            return true;
        } else return true;
    }

    private boolean isError(TestStep s) {
        // A null step or a step without a result is never an error.
        if (s == null || s.result == null) {
            return false;
        }
        // The comparison is case-sensitive, so only the exact upper-case FATAL, FAIL and ERROR
        // count.
        return s.result.equals("FATAL") || s.result.equals("FAIL") || s.result.equals("ERROR");
    }

    private String getHeadlessBrowser() {
        return "Headless Chrome";
    }

    // Retrieve the current bound browser
    private String getBrowserName() {
        // Reads the project settings and returns only the configured browser.
        Response preferencesRequest = get("/api/settings");
        TestPreferences currentPreferences = preferencesRequest.getBody().as(TestPreferences.class);

        return currentPreferences.webAUTPreferences.browser;
    }

    // Sets the browser to the given one
    private void setBrowserName(String browserName) {
        // Read-modify-write of the whole settings object: every other setting is sent back as it
        // was read, with only the browser replaced.
        Response preferencesRequest = get("/api/settings");
        TestPreferences currentPreferences = preferencesRequest.getBody().as(TestPreferences.class);

        currentPreferences.webAUTPreferences.browser = browserName;
        try {
            put("/api/settings", ObjectMapper.getMapper().writeValueAsString(currentPreferences));
        } catch (JsonProcessingException e) {
            // A serialization error is only logged, so the caller carries on with the old browser
            // still set.
            log.error("There was an error during the configuration of the browser to " + browserName);

        }
    }

    // Get the environment id from its name
    private String getEnvironmentByName(String name) throws JsonProcessingException {
        // A null name returns null without a request.
        if (name == null) {
            return name;
        }

        String response = get("/api/environment").getBody().asString();
        AtomicReference<String> id = new AtomicReference<>();
        id.set(null);

        EnvironmentsModel environments = mapper.readValue(response, EnvironmentsModel.class);
        environments.getEnvironments().forEach(environment -> {
            // The match is exact and case-sensitive; with duplicate names the last match wins, and
            // no match leaves the id null.
            if (environment.getName().equals(name)) {
                id.set(environment.getId());
            }
        });

        return id.get();
    }

    // Both engines get the same headless arguments and window size; the engine name is compared
    // exactly, so "Edge" in another case also gets Chrome.
    public WebDriver getDriver(TestPreferences projectPreferences, String engine) throws ClassNotFoundException, URISyntaxException {

        WebDriver driver = null;
        switch (engine) {
            case "edge":
                log.info("Using edge as the engine");
                EdgeOptions optionsEdge = new EdgeOptions();
                optionsEdge.addArguments(Arrays.asList(
                    "--headless",
                    "--remote-allow-origins=*",
                    "--window-size=1800,900",
                    "--no-sandbox",
                    "--disable-browser-side-navigation",
                    "--disable-dev-shm-usage",
                    "--disable-gpu",
                    "--disable-search-engine-choice-screen",
                    "enable-automation"
                ));

                // When the project does not download drivers, the driver binary is taken from a
                // fixed folder next to the installation instead.
                if (!projectPreferences.webAUTPreferences.downloadDrivers) {
                    log.info("Looking for edgedriver...");

                    // Creates an EdgeDriver
                    String cliLocation = new File(Class.forName("CLI").getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
                    // Two levels up from the location of the CLI class, then api/web-drivers; e.g.
                    // /opt/app/cli/josf.jar gives /opt/app/api/web-drivers.
                    Path driverDir = Paths.get(cliLocation).toAbsolutePath()
                        .getParent()
                        .getParent()
                        .resolve("api").resolve("web-drivers");

                    // Windows driver binaries carry .exe, e.g. msedgedriver.exe; other systems use
                    // the bare name.
                    String extension = SystemUtils.IS_OS_WINDOWS ? ".exe" : "";
                    driverDir = driverDir.resolve("msedgedriver" + extension);
                    log.info(String.format("Looking for edgedriver: %s", driverDir.toAbsolutePath()));

                    EdgeDriverService edgeDriverService = new EdgeDriverService.Builder()
                        .usingDriverExecutable(driverDir.toFile())
                        .build();

                    driver = new EdgeDriver(edgeDriverService, optionsEdge);
                } else {
                    // No driver path is given here, so locating the driver is left to Selenium.
                    driver = new EdgeDriver(optionsEdge);
                }
                break;
            case "chrome":
            // Every engine name other than "edge", "chrome" included, ends up here.
            default:
                log.info("Using chrome as the engine");
                ChromeOptions optionsChrome = new ChromeOptions();
                optionsChrome.addArguments(Arrays.asList(
                    "--headless",
                    "--remote-allow-origins=*",
                    "--window-size=1800,900",
                    "--no-sandbox",
                    "--disable-browser-side-navigation",
                    "--disable-dev-shm-usage",
                    "--disable-gpu",
                    "--disable-search-engine-choice-screen",
                    "enable-automation"
                ));

                if (!projectPreferences.webAUTPreferences.downloadDrivers) {
                    log.info("Looking for chromedriver...");

                    // Creates a ChromeDriver
                    String cliLocation = new File(Class.forName("CLI").getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
                    Path driverDir = Paths.get(cliLocation).toAbsolutePath()
                        .getParent()
                        .getParent()
                        .resolve("api").resolve("web-drivers");

                    String extension = SystemUtils.IS_OS_WINDOWS ? ".exe" : "";
                    driverDir = driverDir.resolve("chromedriver" + extension);
                    log.info(String.format("Looking for chromedriver: %s", driverDir.toAbsolutePath()));

                    ChromeDriverService chromeDriverService = new ChromeDriverService.Builder()
                        .usingDriverExecutable(driverDir.toFile())
                        .build();

                    driver = new ChromeDriver(chromeDriverService, optionsChrome);
                } else {
                    driver = new ChromeDriver(optionsChrome);
                }
                break;
        }
        // The 2-second implicit wait applies to every later findElement on this driver, including
        // each read of the run result and the page text.
        driver.manage().timeouts().implicitlyWait(Duration.ofSeconds(2));

        return driver;
    }

    @Override
    public String getHelp() {
        // Text shown by the help command; the settings listed here reach execute through
        // cliOption.settings.
        return """
                Usages: josf --run playbook my-pb-id
                        josf -r playbook my-pb-id\s
                        josf -r playbook my-pb-id environment 'my environment'
                        josf -r playbook my-pb-id browser 'my configured browser'

                OPTION                 IDENTIFIER                              DESCRIPTION
                playbook               your playbook ID                        Starts the run of a given playbook
                project                Name of the project                     Name of the project, listed in the workspace file
                projectPath            Path of the project                     The path to the project folder.\s
                                                                               Use projectPath to include the project in the workspace file and directly use it.\s
                                                                               A GUID will be generated as project name
                environment (OPTIONAL) your configured environment             Sets the current running environment to this setting
                                                                               and resets it when the run completes
                browser (OPTIONAL)     your configured browser display name    Sets the used browser to this setting
                                                                               and resets it when the run completes
                secretsPassword        the password of the project secrets     Unlocks the secrets (e.g. an AI key) before the run;
                (OPTIONAL)                                                     the run does not start when that fails

                Notes:
                When using quotes, use `(backtick), '(single quotes) or "(double quotes) (escaping quotes may apply as it is platform dependent)
                After start, it will poll for every 10 seconds, until the run is completed
                It logs the progress of the run, and gives the run up when nothing changes for the test time-out
                (testTimeoutInMinutes, default 15) plus 10 minutes, or when the run page does not open within 2 minutes
                """;
    }

}
