/*
 * Turns a run report into the JUnit model that FileReporter writes.
 */
package cli.reporting.junit.adapter;

import cli.reporting.junit.model.Testsuites;

public interface ReportAdapter {
    Testsuites output();
}
