/*
 * Tests static rules of the run action: how an unlock response becomes an error message, how
 * peripheral results enter the result table, and when RunWatch gives up on a run. Clock values are
 * passed in as explicit milliseconds, so no real time passes.
 */
package action.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cli.reporting.ResultTable;
import cli.reporting.RunResult;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

import josf.model.base.PeripheralRun;
import josf.util.ObjectMapper;

import org.junit.jupiter.api.Test;

class RunRulesTest {

    @Test
    void onlyStatus200Unlocks() {
        // Only status 200 gives null. Any other status gives a message ending in the status and,
        // when present and not blank, the server's errorMessage.
        assertNull(Run.unlockFailure(200, ""));
        assertTrue(Run.unlockFailure(401, "{\"errorMessage\":\"Wrong password\"}").endsWith("(HTTP 401): Wrong password"));
        assertTrue(Run.unlockFailure(204, "").endsWith("(HTTP 204)."));
        assertTrue(Run.unlockFailure(500, "{\"errorMessage\":\" \"}").endsWith("(HTTP 500)."));
    }

    @Test
    void peripheralResultsOtherThanPassOrSkipFail() throws Exception {
        // One scan with three cases (a pass, a skip, and a case with a blank title and no result),
        // plus an empty run. Cases without a usable title are named by their position counted from
        // 1, such as #2 and #3.
        List<PeripheralRun> runs = List.of(ObjectMapper.getMapper().readValue("{\"title\": \"Scan\", \"testCases\": ["
                + "{\"title\": \"Contrast\", \"result\": \"pass\"}, {\"result\": \"skip\"}, {\"title\": \" \"}]}", PeripheralRun.class),
                new PeripheralRun());
        ResultTable table = new ResultTable();
        Run.addPeripheralReports(table, runs);
        // A null list adds nothing and does not throw.
        Run.addPeripheralReports(table, null);

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // printResultTable prints its rows before it throws on a FAIL, so standard output is
        // captured to check them and restored in finally.
        System.setOut(new PrintStream(printed));
        try {
            assertThrows(IllegalStateException.class, table::printResultTable);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("PASS     [Peripheral] Scan: Contrast"));
        assertTrue(printed.toString().contains("SKIP     [Peripheral] Scan: #2"));
        // A case whose result is neither pass nor skip, here a missing one, is listed as FAIL.
        assertTrue(printed.toString().contains("FAIL     [Peripheral] Scan: #3"));
    }

    @Test
    void aRunIsGivenUpWhenItStallsOrItsPageDoesNotOpen() {
        long start = 0;
        long pageLimit = RunWatch.PAGE_LIMIT.toMillis();
        // Time starts at 0 ms and the run timeout is 5 minutes.
        RunWatch neverOpened = new RunWatch(Duration.ofMinutes(5), start);
        // With no poll text yet, observe reports nothing. The run is given up only after more than
        // PAGE_LIMIT has passed: at exactly the limit, stalled is still null.
        assertNull(neverOpened.observe(null, new RunResult(), start + pageLimit));
        assertNull(neverOpened.stalled(start + pageLimit));
        assertNotNull(neverOpened.stalled(start + pageLimit + 1));

        // The stall window is the timeout plus STALL_MARGIN; the expected message names 15 minutes
        // for this 5-minute timeout.
        long stallLimit = Duration.ofMinutes(5).plus(RunWatch.STALL_MARGIN).toMillis();
        RunWatch watch = new RunWatch(Duration.ofMinutes(5), start);
        RunResult result = new RunResult();
        result.setStatus("running");
        // The first poll returns a status line, and an identical poll a second later returns null,
        // so only changes are reported.
        assertEquals("Playbook run running", watch.observe("{\"a\":1}", result, start));
        assertNull(watch.observe("{\"a\":1}", result, start + 1000));
        // A changed poll restarts the stall clock, even when its line is the same
        assertNull(watch.observe("{\"a\":2}", result, start + pageLimit * 3));
        // Worked example: the change at 3×PAGE_LIMIT resets the clock, so stalled stays null up to
        // 3×PAGE_LIMIT plus the stall window and fires 1 ms later.
        assertNull(watch.stalled(start + pageLimit * 3 + stallLimit));
        assertTrue(watch.stalled(start + pageLimit * 3 + stallLimit + 1).startsWith("The playbook run made no progress for 15 minutes"));
    }
}
