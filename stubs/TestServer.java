/*
 * Stand-in for the test-automation server that the CLI drives. That server is a whole host
 * program and is not rebuilt here: this plain stand-in answers the calls that the CLI makes and
 * serves an app page that runs a playbook, with answers read from the files of a data folder.
 * JDK only, started as:
 *
 *   java stubs/TestServer.java stubs/data 8080
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves HTTP on localhost and routes each request by its method plus the first two path segments,
 * answering with JSON read from files in the data folder. It keeps three pieces of in-memory
 * state: the settings that a PUT replaces, the tests map and the runs map. A test id from POST
 * api/test must come before the webdriver or DELETE calls that use it. A run id from POST
 * api/playbook-run must come before that run's report, which is read from runs/{playbook}.json.
 * Failures become JSON errorMessage answers, and any exception becomes status 500.
 */
public class TestServer {
    private final Path data;
    private volatile String settings;
    // test id -> the posted preferences, run id -> its playbook
    private final Map<String, String> tests = new ConcurrentHashMap<>();
    private final Map<String, String> runs = new ConcurrentHashMap<>();

    private TestServer(Path data) throws IOException {
        this.data = data;
        this.settings = read("settings.json");
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("Server stand-in on http://localhost:" + server.getAddress().getPort() + ", data from " + args[0]);
    }

    public static HttpServer start(Path data, int port) throws IOException {
        TestServer standIn = new TestServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", standIn::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private record Answer(int status, String contentType, String body) {
        static Answer json(int status, String body) {
            return new Answer(status, "application/json", body);
        }

        static Answer error(int status, String message) {
            return json(status, "{\"errorMessage\":\"" + message.replace("\"", "'") + "\"}");
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/+");
        Answer answer;
        try {
            answer = answer(exchange.getRequestMethod() + " " + path[0] + (path.length > 1 ? "/" + path[1] : ""), path, body);
        } catch (Exception e) {
            answer = Answer.error(500, e.toString());
        }
        byte[] bytes = answer.body().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.contentType() + "; charset=utf-8");
        exchange.sendResponseHeaders(answer.status(), bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer answer(String call, String[] path, String body) throws IOException {
        String id = path.length > 2 ? path[2] : "";
        switch (call) {
            case "GET api/version":
                return Answer.json(200, read("version.json"));
            case "GET api/settings":
                return Answer.json(200, settings);
            case "PUT api/settings":
                settings = body;
                return Answer.json(200, settings);
            case "GET api/environment":
                return Answer.json(200, read("environments.json"));
            case "GET api/playbook":
                return Answer.json(200, read("playbooks.json"));
            case "GET api/action":
                return Answer.json(200, read("actions.json"));
            case "GET api/page-object":
                return Answer.json(200, read("page-objects.json"));
            case "POST api/security":
                // POST /api/security/unlock/{projectId} with the Base64 of the password
                String password;
                try {
                    password = new String(Base64.getDecoder().decode(body.trim()), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException notBase64) {
                    password = null;
                }
                return read("secrets-password.txt").trim().equals(password)
                        ? Answer.json(200, "{}") : Answer.error(401, "Wrong password");
            case "POST api/test":
                String testId = UUID.randomUUID().toString();
                tests.put(testId, body);
                return Answer.json(201, "{\"id\":\"" + testId + "\"}");
            case "GET api/webdriver":
                String test = tests.get(id);
                if (test == null) {
                    return Answer.error(404, "No test with id " + id);
                }
                String browser = first("\"browser\"\\s*:\\s*\"([^\"]*)\"", test);
                Matcher listed = Pattern.compile("\"displayName\"\\s*:\\s*\"([^\"]*)\"").matcher(read("driver-list.json"));
                while (listed.find()) {
                    if (listed.group(1).equals(browser)) {
                        return Answer.json(201, "{\"id\":\"" + id + "\"}");
                    }
                }
                return Answer.error(500, "The browser `" + browser + "` is not in the driver list");
            case "DELETE api/test":
                return tests.remove(id) != null ? Answer.json(200, "{}") : Answer.error(404, "No test with id " + id);
            case "GET josf-app":
                return new Answer(200, "text/html", APP_PAGE);
            case "POST api/playbook-run":
                // Starts a run of the playbook in path[2]
                if (!Files.exists(report(id))) {
                    return Answer.error(404, "No report for playbook " + id);
                }
                String runId = UUID.randomUUID().toString();
                runs.put(runId, id);
                return Answer.json(201, "{\"runId\":\"" + runId + "\"}");
            case "GET api/playbook-run":
                // The report of the run path[3] of the playbook path[2]
                if (path.length < 4 || !id.equals(runs.get(path[3])) || !Files.exists(report(id))) {
                    return Answer.error(404, "No run " + (path.length < 4 ? "" : path[3]) + " of playbook " + id);
                }
                return Answer.json(200, Files.readString(report(id)));
            default:
                return Answer.error(404, "Not found: " + call);
        }
    }

    private Path report(String playbookId) {
        return data.resolve("runs").resolve(playbookId.replaceAll("[^\\w.-]", "_") + ".json");
    }

    private String read(String file) throws IOException {
        return Files.readString(data.resolve(file));
    }

    private static String first(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    // The app page runs the playbook of #/playbook/run/{retry}/{timeout}/{project}/{playbook}[/{environment}]
    // and shows the state of the run as RunResult JSON in its <code> element.
    private static final String APP_PAGE = """
            <!DOCTYPE html>
            <html>
            <head><meta charset="utf-8"><title>Playbook run</title></head>
            <body>
            <h1>Playbook run</h1>
            <p id="state">Starting...</p>
            <script>
            const route = location.hash.replace(/^#\\/?/, '').split('/').map(decodeURIComponent);
            const state = document.getElementById('state');
            function show(result) {
                let code = document.querySelector('code');
                if (!code) code = document.body.appendChild(document.createElement('code'));
                code.textContent = JSON.stringify(result);
            }
            async function run() {
                if (route[0] !== 'playbook' || route[1] !== 'run' || route.length < 6) {
                    state.textContent = 'Unknown page: ' + location.hash;
                    return;
                }
                const [, , retry, timeout, project, playbook, environment] = route;
                const started = await fetch('/api/playbook-run/' + encodeURIComponent(playbook), {method: 'POST'});
                if (!started.ok) {
                    state.textContent = 'Playbook ' + playbook + ' was not found';
                    return;
                }
                const runId = (await started.json()).runId;
                const report = await (await fetch('/api/playbook-run/' + encodeURIComponent(playbook) + '/' + runId)).json();
                const titles = [];
                for (const list of report.playListRuns) {
                    (list.testCases || []).forEach(testCase => titles.push(testCase.title));
                    (list.features || []).forEach(feature =>
                        (feature.scenarios || []).forEach(scenario => titles.push(feature.title + ': ' + scenario.title)));
                }
                state.textContent = 'Running ' + report.name + ' of project ' + project
                    + (environment ? ' in environment ' + environment : '') + ', retries ' + retry + ', time-out ' + timeout + ' min';
                for (let done = 0; done < titles.length; done++) {
                    show({status: 'running', attempt: 1, activity: Date.now(),
                          progress: {done: done, total: titles.length, running: [titles[done]]}});
                    await new Promise(resolve => setTimeout(resolve, 700));
                }
                show({status: 'done', runId: runId, attempt: 1, activity: Date.now(),
                      progress: {done: titles.length, total: titles.length, running: []}});
                state.textContent = 'Done';
            }
            run().catch(error => state.textContent = 'The run failed: ' + error);
            </script>
            </body>
            </html>
            """;
}
