/*
 * Checks the reporting side. The result table throws only when it holds a FAIL row.
 * PlaybookRunAdapter and FileReporter together turn a parsed PlayBookRun into JUnit XML, whose
 * suite counts, test statuses and messages are read back with XPath.
 */
package cli.reporting;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cli.reporting.junit.FileReporter;
import cli.reporting.junit.adapter.PlaybookRunAdapter;

import java.nio.file.Path;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import josf.action.Status;
import josf.model.base.PlayBookRun;
import josf.util.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

class ReportingTest {

    @Test
    void theTableFailsOnAFailOnly() {
        // PASS, SKIP and WARNING rows print without throwing; one added FAIL row makes
        // printResultTable throw IllegalStateException.
        ResultTable table = new ResultTable();
        table.addReport(Status.PASS, "passed");
        table.addReport(Status.SKIP, "skipped");
        table.addReport(Status.WARNING, "warned");
        assertDoesNotThrow(table::printResultTable);
        table.addReport(Status.FAIL, "failed");
        assertThrows(IllegalStateException.class, table::printResultTable);
    }

    @Test
    void theAdapterGivesEachTestItsStatusAndCountsThem(@TempDir Path folder) throws Exception {
        // Each step records 1500 ms, and the expected suite time of 4.5 s equals three such steps.
        String step = "{\"result\": \"%s\", \"actionId\": \"%s\", \"executionTimeMs\": 1500}";
        // Six test cases: a skip marked as fail, a plain skip, a case whose failOnError post
        // condition fails, a case whose step group holds an ERROR step, a feature scenario with a
        // SKIP step, and a peripheral case with no result.
        String json = "{\"name\": \"pb\", \"playListRuns\": [{\"name\": \"list\", \"testCases\": ["
                + "{\"title\": \"skipped as fail\", \"skip\": true, \"skipStatus\": \"fail\", \"steps\": [" + String.format(step, "PASS", "a") + "]},"
                + "{\"title\": \"skipped\", \"skip\": true, \"steps\": []},"
                + "{\"title\": \"post fails\", \"steps\": [" + String.format(step, "PASS", "a") + "], "
                + "\"postCondition\": {\"failOnError\": true, \"steps\": [" + String.format(step, "FAIL", "post") + "]}},"
                + "{\"title\": \"group fails\", \"steps\": [{\"actionId\": \"group\", \"testStepGroup\": {\"testSteps\": ["
                + String.format(step, "PASS", "inner") + "," + String.format(step, "ERROR", "broken") + "]}}]}],"
                + "\"features\": [{\"title\": \"F\", \"scenarios\": [{\"title\": \"S\", \"stepDefinitionRunDatas\": [{\"steps\": ["
                + String.format(step, "SKIP", "b") + "]}]}]}],"
                + "\"peripheral\": [{\"title\": \"Scan\", \"testCases\": [{\"title\": \"aborted\"}]}]}]}";
        PlayBookRun run = ObjectMapper.getMapper().readValue(json, PlayBookRun.class);
        Path report = folder.resolve("report.xml");
        new FileReporter(new PlaybookRunAdapter(run).output()).writeToFile(report.toFile());

        XPath xpath = XPathFactory.newInstance().newXPath();
        String suite = xpath.evaluate("concat(//testsuite/@tests, ' ', //testsuite/@failures, ' ', //testsuite/@errors, ' ', "
                + "//testsuite/@disabled, ' ', //testsuite/@time)", new InputSource(report.toString()));
        // Traced: the three failures are the skip marked as fail, the failed post condition and
        // the group with an ERROR step. The one error is the peripheral case. The two disabled
        // cases are the plain skip and the skipped scenario.
        assertEquals("6 3 1 2 4.5", suite);
        // A failed post condition shows in the test's name, and the peripheral case without a
        // result gets an error element rather than a failure.
        String statuses = xpath.evaluate("concat(//testcase[1]/@status, ' ', //testcase[2]/@status, ' ', //testcase[3]/@name, ' ', "
                + "//testcase[4]/@status, ' ', //testcase[5]/@status, ' ', //testcase[6]/error/@type)", new InputSource(report.toString()));
        assertEquals("FAIL SKIP post fails - Post condition failed FAIL SKIP ABORTED", statuses);
        // An ERROR step inside a group still marks its test as FAIL, with the failing step's
        // actionId as the failure message.
        assertEquals("broken", xpath.evaluate("//testcase[4]/failure/@message", new InputSource(report.toString())));
        // The skip marked as fail still lists its steps under a TEST STEPS heading in system-out.
        assertEquals("TEST STEPS", xpath.evaluate("normalize-space(//testcase[1]/system-out)", new InputSource(report.toString())));
    }
}
