/*
 * Collects a status and a title per test in run order. It then prints them as a table followed by
 * a count for every status, zero counts included. Each count scans all the reports.
 */
package cli.reporting;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import josf.action.Status;

/**
 * The results of a run as printed at its end: a row per test and a count per status.
 */
public class ResultTable {
    private final List<Map.Entry<Status, String>> reports = new ArrayList<>();

    public void addReport(Status status, String title) {
        reports.add(new SimpleEntry<>(status, title));
    }

    // Throws when a test failed; a warning or a skip does not fail the run.
    public void printResultTable() {
        // Titles start in column 10, because the status is padded to eight characters plus a
        // space, as in "PASS     login".
        StringBuilder table = new StringBuilder(String.format("%-8s %s%n", "RESULT", "TEST"));
        reports.forEach(report -> table.append(String.format("%-8s %s%n", report.getKey(), report.getValue())));
        table.append(System.lineSeparator());
        for (Status status : Status.values()) {
            table.append(String.format("%s: %d  ", status, count(status)));
        }
        System.out.println(table.toString().stripTrailing());

        if (count(Status.FAIL) > 0) {
            // With 2 FAIL among 5 reports the message is "2 of 5 tests failed"; the table is
            // already printed by then.
            throw new IllegalStateException(count(Status.FAIL) + " of " + reports.size() + " tests failed");
        }
    }

    private long count(Status status) {
        return reports.stream().filter(report -> report.getKey() == status).count();
    }
}
