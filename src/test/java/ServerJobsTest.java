/*
 * Drives the verify and run actions end to end through ArgumentHandler, against a local HTTP
 * server that TestServer builds from the data folder. Each action's result is read as the list of
 * its exception messages. One server runs for the whole class, and both the API and app URIs point
 * at it. A test that needs other answers copies the data and starts its own server, then points
 * the configuration back in a finally block, because Configuration stays shared with later tests.
 * Run results are checked through the report files written to the working directory.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import action.ActionException;
import action.BaseAction;

import com.sun.net.httpserver.HttpServer;

import config.Configuration;
import config.ConfigurationItem;

import handler.ArgumentHandler;

import io.restassured.RestAssured;
import io.restassured.path.json.JsonPath;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

/**
 * The jobs that talk to the server, run through the CLI's own classes against the stand-in.
 */
class ServerJobsTest {
    /**
     * The data folder comes from the basedir system property; without it, the path starts from the
     * parent of the working directory.
     */
    private static final Path DATA = Paths.get(System.getProperty("basedir", ".."), "stubs", "data");
    private static HttpServer server;

    @BeforeAll
    static void startStandIn() throws IOException {
        // Port 0 lets the system pick a free port, and pointAt reads the bound port back.
        server = TestServer.start(DATA, 0);
        pointAt(server);
    }

    @AfterAll
    static void stopStandIn() {
        server.stop(0);
    }

    /**
     * Both URIs get the same base because one server answers both the API calls and the app page.
     */
    private static void pointAt(HttpServer standIn) {
        String uri = "http://localhost:" + standIn.getAddress().getPort();
        Configuration.set(ConfigurationItem.JOSF_API_URI, uri);
        Configuration.set(ConfigurationItem.JOSF_APP_URI, uri);
    }

    /**
     * Builds only the first action from the arguments, runs it and returns its exception messages;
     * an empty list means the action passed.
     */
    private static List<String> execute(String... args) {
        BaseAction action = ArgumentHandler.init(args).getActions().get(0);
        action.execute();
        return action.getResult().getExceptions().stream().map(ActionException::getMessage).collect(Collectors.toList());
    }

    @Test
    void verifyPassesAndFailsWithoutHeadlessChrome(@TempDir Path copy) throws IOException {
        // With the shared data, verify reports no exceptions at all.
        assertEquals(List.of(), execute("--verify"));

        // Only regular files are copied, so subfolders of the data folder are left out; on the
        // copy this test only calls verify.
        try (Stream<Path> files = Files.list(DATA)) {
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Files.copy(file, copy.resolve(file.getFileName()));
            }
        }
        // The driver list then lacks a Headless Chrome entry, so verify reaches the headless check
        // once the version check passes.
        Files.writeString(copy.resolve("driver-list.json"), "[{\"displayName\": \"Chrome\"}]");
        // Versions compare number by number: 2.2 is older than 2.13, 10.0 newer
        Files.writeString(copy.resolve("version.json"), "{\"version\": \"2.2\"}");
        HttpServer withoutHeadless = TestServer.start(copy, 0);
        pointAt(withoutHeadless);
        try {
            assertEquals("No compatible version", execute("-v").get(0).strip());
            // The server reads version.json again on every request, so rewriting the file takes
            // effect without a restart; at 10.0 only the headless failure remains.
            Files.writeString(copy.resolve("version.json"), "{\"version\": \"10.0\"}");
            List<String> failures = execute("-v");
            assertEquals(1, failures.size());
            assertTrue(failures.get(0).startsWith("Your selenium server configuration is missing a headless chrome variant."));
        } finally {
            // The extra server is stopped and the shared URIs restored even when an assertion
            // fails, so later tests still reach the shared server.
            withoutHeadless.stop(0);
            pointAt(server);
        }
    }

    @Test
    void runOfAFailingPlaybookWritesBothReportsAndFails(@TempDir Path folder) throws Exception {
        // A workspace file with one entry makes the project id resolve to shop, the first entry.
        Path workspace = folder.resolve("workspace.json");
        Files.writeString(workspace, "[{\"name\": \"shop\", \"path\": \"/projects/shop\"}]");
        Configuration.set(ConfigurationItem.WORKSPACE, workspace.toString());
        // Reports already in the working directory are recorded, so that only the files this run
        // writes are counted.
        List<Path> before = reports();

        // A playbook with failures ends in one exception message rather than a thrown exception.
        assertEquals(List.of("The test run has failures"), execute("-r", "playbook", "pb-regression"));

        List<Path> written = reports();
        written.removeAll(before);
        // One playbook-run JSON and one JUnit XML file are expected, both matched by reports().
        assertEquals(2, written.size());
        Path junit = written.stream().filter(path -> path.toString().endsWith("-junit-report.xml")).findFirst().orElseThrow();
        XPath xpath = XPathFactory.newInstance().newXPath();
        String counts = xpath.evaluate("concat(/testsuites/@tests, ' ', /testsuites/@failures, ' ', "
                + "/testsuites/@errors, ' ', /testsuites/@disabled)", new InputSource(junit.toString()));
        // The counts come from the pb-regression report in the data folder: 8 tests, 2 failures, 1
        // error and 1 disabled.
        assertEquals("8 2 1 1", counts);
        assertEquals("Click double on Shop page: The order button is not clickable",
                xpath.evaluate("//testcase[@name='Place an order']/failure/@message", new InputSource(junit.toString())));

        // Debian ships no msedgedriver, so this run fails after it set the browser, and sets it back
        // with the settings that it does not name
        assertEquals(List.of("Settings file not found"),
                execute("-r", "playbook", "Smoke", "browser", "'Headless Chrome'", "engine", "'edge'"));
        // Settings read back after the failed run must show the browser as Chrome again and
        // timeoutInSeconds still at 10, so the restore wrote back the full settings.
        JsonPath settings = RestAssured.get("/api/settings").jsonPath();
        assertEquals("Chrome 10", settings.getString("webAUTPreferences.browser") + " " + settings.getString("timeoutInSeconds"));
    }

    /**
     * Lists the files in the working directory whose names end in 14 digits followed by either
     * report suffix.
     */
    private static List<Path> reports() throws IOException {
        try (Stream<Path> files = Files.list(Paths.get(""))) {
            return files.filter(path -> path.toString().matches(".*\\d{14}-(playbook-run\\.json|junit-report\\.xml)"))
                    .collect(Collectors.toList());
        }
    }
}
