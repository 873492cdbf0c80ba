/*
 * Converts a finished PlayBookRun into a JUnit-style Testsuites model, built once in the
 * constructor and returned by output. Each playlist run becomes one Testsuite whose testcases come
 * from three sources in order: the playlist's test cases, its feature scenarios, and the results
 * generated by its peripheral runs. Per-suite counters for tests, failures, errors, disabled tests
 * and time are filled while the testcases are built. They are then added into run-wide totals that
 * are written to the Testsuites after the last suite. isFailed and collectErrorStepsFromGroup
 * decide which steps count as failed and what message a failure carries.
 */
package cli.reporting.junit.adapter;

import cli.reporting.TestStepUtil;
import cli.reporting.junit.model.Failure;
import cli.reporting.junit.model.Testcase;
import cli.reporting.junit.model.Testsuite;
import cli.reporting.junit.model.Testsuites;

import com.google.common.util.concurrent.AtomicDouble;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import josf.model.base.PeripheralRun;
import josf.model.base.PlayBookRun;
import josf.model.testStep.TestStep;

public class PlaybookRunAdapter implements ReportAdapter {

    /**
     * Filled by transform during construction; output returns this same instance.
     */
    private Testsuites testsuites;

    private PlayBookRun run;

    public PlaybookRunAdapter(PlayBookRun run) {
        this.run = run;
        testsuites = new Testsuites();
        transform();
    }

    private void transform() {

        // Counters are atomic holders because the lambdas below can only capture effectively final
        // locals.
        AtomicInteger allTestsInAllSuites = new AtomicInteger();
        AtomicInteger allFailuresInAllSuites = new AtomicInteger();
        AtomicInteger allDisabledInAllSuites = new AtomicInteger();
        AtomicInteger allErrorsInAllSuites = new AtomicInteger();
        AtomicDouble allExecutionTimeSeconds = new AtomicDouble();

        testsuites.setName(run.name);

        run.playListRuns.forEach(list -> {

            Testsuite suite = new Testsuite();
            suite.setName(list.name);

            // The test count starts at the number of test cases and adds one per scenario and one
            // per peripheral generated result, e.g. 3 test cases, scenarios 2 + 1 and 4 peripheral
            // results give 10.
            AtomicInteger numberOfExecutedTests = new AtomicInteger(list.testCases.size());
            AtomicInteger numberOfDisabledTests = new AtomicInteger();
            AtomicInteger numberOfFailedTests = new AtomicInteger();
            AtomicInteger numberOfErrorTests = new AtomicInteger();
            AtomicDouble suiteRunTime = new AtomicDouble();

            list.features.forEach(f -> {
                f.scenarios.forEach(s -> {
                    numberOfExecutedTests.getAndIncrement();
                });
            });

            if (list.peripheral != null) {
                list.peripheral.forEach(run -> {
                    if (run.testCases != null) {
                        numberOfExecutedTests.addAndGet(run.testCases.size());
                    }
                });
            }

            suite.setTests(numberOfExecutedTests.get());
            // Written on every suite with the running total, so after the last suite it holds the
            // count for the whole run.
            testsuites.setTests(allTestsInAllSuites.addAndGet(numberOfExecutedTests.get()));

            list.testCases.forEach(testCase -> {
                AtomicBoolean isFailed = new AtomicBoolean(false);
                AtomicBoolean isPostFailed = new AtomicBoolean(false);
                boolean isDisabled = false;
                TestStepUtil.resetIndent();
                Testcase testcaseResult = new Testcase();
                testcaseResult.getSystemOut().add(System.lineSeparator() + "TEST STEPS");
                boolean allStepsSkipped = true;
                // allMatch is true for a test case without steps, so such a case is reported as
                // skipped; any step that is disabled or has no result keeps the case from counting
                // as all skipped.
                allStepsSkipped = Arrays.stream(testCase.steps)
                        .allMatch(s -> s.result != null && !s.isDisabled && "SKIP".equals(s.result));
                boolean error = Arrays.stream(testCase.steps).anyMatch(this::isFailed);
                if (testCase.skip || allStepsSkipped) {
                    // A skipped case reports its own skipStatus in upper case, or SKIP when it has
                    // none; skipping wins over any failed step.
                    var customState = testCase.skipStatus == null ? "SKIP" : testCase.skipStatus.toUpperCase();
                    testcaseResult.setStatus(customState);
                } else {
                    if (error) {
                        testcaseResult.setStatus("FAIL");
                    } else {
                        testcaseResult.setStatus("PASS");
                    }
                }
                if (testCase.skip || allStepsSkipped) {
                    isDisabled = true;
                }
                // A disabled case gets only the TEST STEPS header in its output, with no failures
                // and no step lines.
                if (!isDisabled) {
                    Arrays.asList(testCase.steps).forEach(s -> {
                        // A failing group step becomes one failure whose message joins the failing
                        // leaf steps found by collectErrorStepsFromGroup; the HashSet drops
                        // duplicates and gives no fixed order.
                        if (isFailed(s)) {
                            if (s.testStepGroup != null) {
                                Set<String> messages = new HashSet<>();
                                this.collectErrorStepsFromGroup(s, messages);
                                String message = String.join(",", messages);
                                testcaseResult.getFailure().add(newFailure(s.result, message));
                            } else {
                                testcaseResult.getFailure().add(newFailure(s.result, s.toString()));
                            }
                            isFailed.set(true);
                        }
                        testcaseResult.getSystemOut().add(System.lineSeparator() + new TestStepUtil(s).toString());
                    });


                    // Post-condition steps are reported like the main steps but set isPostFailed
                    // instead of isFailed, so they do not change the status set above.
                    if (testCase.postCondition != null) {
                        Arrays.asList(testCase.postCondition.steps).forEach(s -> {
                            if (isFailed(s)) {
                                if (s.testStepGroup != null) {
                                    Set<String> messages = new HashSet<>();
                                    this.collectErrorStepsFromGroup(s, messages);
                                    String message = String.join(",", messages);
                                    testcaseResult.getFailure().add(newFailure(s.result, message));
                                } else {
                                    testcaseResult.getFailure().add(newFailure(s.result, s.toString()));
                                }
                                isPostFailed.set(true);
                            }
                            testcaseResult.getSystemOut().add(System.lineSeparator() + new TestStepUtil(s).toString());
                        });
                    }
                }


                // Only main steps are timed, not post-condition steps; executionTimeMs becomes
                // seconds as a double, e.g. steps of 1500 and 250 ms give 1.75.
                AtomicDouble testExecutionTimeSeconds = new AtomicDouble();
                Arrays.asList(testCase.steps).forEach(s -> {
                    testExecutionTimeSeconds.addAndGet(getExecutionTime(s) / 1000);
                });

                // A skipped testcase counts as disabled for skipStatus "SKIP" or none and as failed
                // for "FAIL", in any case, as its reported status says.
                if (isDisabled) {
                    // A skipStatus other than SKIP or FAIL is counted neither as disabled nor as
                    // failed.
                    if (testCase.skipStatus == null || "SKIP".equalsIgnoreCase(testCase.skipStatus)) {
                        numberOfDisabledTests.getAndIncrement();
                    } else if ("FAIL".equalsIgnoreCase(testCase.skipStatus)) {
                        numberOfFailedTests.getAndIncrement();
                    }
                } else if (isFailed.get()) {
                    numberOfFailedTests.getAndIncrement();
                } else if (!isFailed.get() && isPostFailed.get()) {
                    // A case whose main steps passed counts as failed for a post-condition failure
                    // only when failOnError is set; its title still gets the suffix below.
                    if (testCase.postCondition.failOnError) {
                        numberOfFailedTests.getAndIncrement();
                    }
                }



                testcaseResult.setTime(testExecutionTimeSeconds.toString());
                // The same seconds go into the testcase, the suite time and the run-wide time.
                allExecutionTimeSeconds.addAndGet(testExecutionTimeSeconds.get());
                suiteRunTime.addAndGet(testExecutionTimeSeconds.get());
                String reportTitle = isPostFailed.get() ? testCase.title + " - Post condition failed" : testCase.title;
                testcaseResult.setName(reportTitle);


                suite.getTestcase().add(testcaseResult);
            });


            list.features.forEach(feature -> {
                feature.scenarios.forEach(scn -> {
                    AtomicBoolean isFailed = new AtomicBoolean(false);
                    boolean isDisabled = false;
                    TestStepUtil.resetIndent();
                    Testcase testcaseResult = new Testcase();
                    testcaseResult.getSystemOut().add(System.lineSeparator() + "TEST STEPS");
                    testcaseResult.setName(feature.title + ": " + scn.title);


                    boolean allStepsSkipped = true;

                    // A scenario counts as skipped only when every step of every step definition
                    // has result SKIP and is not disabled; with no step definitions allMatch gives
                    // true, so it is skipped.
                    allStepsSkipped = scn.stepDefinitionRunDatas.stream()
                            .allMatch(sd ->
                                            sd.steps.stream()
                                                    .allMatch(s ->
                                                            s.result != null && !s.isDisabled && "SKIP".equals(s.result)
                                                    )
                            );

                    if (allStepsSkipped) {
                        isDisabled = true;
                    }

                    // Unlike test cases, any scenario step with no result counts as an error here,
                    // whether or not it is disabled or a group.
                    boolean error = scn.stepDefinitionRunDatas.stream()
                            .anyMatch(sd ->
                                            sd.steps.stream()
                                                    .anyMatch(s -> s.result == null || "FAIL".equals(s.result) ||
                                                            "ERROR".equals(s.result) ||
                                                            "FATAL".equals(s.result)
                                                    )
                            );

                    // SKIP takes precedence over FAIL, which takes precedence over PASS.
                    testcaseResult.setStatus(allStepsSkipped ? "SKIP" : error ? "FAIL" : "PASS");

                    scn.stepDefinitionRunDatas.forEach(sd -> {
                        sd.steps.forEach(s -> {

                            if (s.result == null || "FAIL".equals(s.result) || "ERROR".equals(s.result) ||
                                    "FATAL".equals(s.result)) {
                                if (s.testStepGroup != null) {
                                    Set<String> messages = new HashSet<>();
                                    this.collectErrorStepsFromGroup(s, messages);
                                    String message = String.join(",", messages);
                                    // A group step with no result still marks the scenario failed,
                                    // but it adds a failure entry only when it has a result to use
                                    // as the type.
                                    if (s.result != null) {
                                        testcaseResult.getFailure().add(newFailure(s.result, message));
                                    }
                                } else {
                                    testcaseResult.getFailure().add(newFailure(s.result, s.toString()));
                                }
                                isFailed.set(true);
                            }
                            testcaseResult.getSystemOut().add(System.lineSeparator() + new TestStepUtil(s).toString());
                        });
                    });

                    AtomicDouble testExecutionTimeSeconds = new AtomicDouble();
                    scn.stepDefinitionRunDatas.forEach(sd -> {
                        sd.steps.forEach(s -> {
                            testExecutionTimeSeconds.addAndGet(getExecutionTime(s) / 1000);
                        });
                    });



                    // Scenarios have no skipStatus, so skipped ones always count as disabled and
                    // failing ones as failed.
                    if (isDisabled) {
                        numberOfDisabledTests.getAndIncrement();
                    } else if (isFailed.get()) {
                        numberOfFailedTests.getAndIncrement();
                    }

                    testcaseResult.setTime(testExecutionTimeSeconds.toString());
                    allExecutionTimeSeconds.addAndGet(testExecutionTimeSeconds.get());
                    suiteRunTime.addAndGet(testExecutionTimeSeconds.get());



                    suite.getTestcase().add(testcaseResult);
                });
            });

            // Peripheral results are added as synthesized testcases, reported by title;
            // classname groups them per peripheral.
            if (list.peripheral != null) {
                // Here run is the lambda's peripheral run, not the playbook run field.
                list.peripheral.forEach(run -> {
                    if (run.testCases == null) {
                        return;
                    }
                    for (int index = 0; index < run.testCases.size(); index++) {
                        PeripheralRun.GeneratedTestCaseResult generated = run.testCases.get(index);
                        Testcase testcaseResult = new Testcase();
                        // Numbers are 1-based, so the third untitled result is named #3.
                        testcaseResult.setName(peripheralTestName(run, generated, index + 1));
                        testcaseResult.setClassname("peripheral." + run.peripheralId);
                        testcaseResult.setStatus(generated.result);
                        // Generated results carry no timing, so they add nothing to the suite or
                        // run time.
                        testcaseResult.setTime("0");
                        testcaseResult.getSystemOut().add(System.lineSeparator() + "Peripheral run: " + run.runLink);

                        String message = generated.message == null ? "" : generated.message;
                        // A null result is handled as ERROR, though the status set above stays
                        // null.
                        switch (generated.result == null ? "ERROR" : generated.result) {
                            case "PASS":
                                break;
                            case "FAIL":
                                // A finding is reported as a failure with its message.
                                testcaseResult.getFailure().add(newFailure("FINDING", message));
                                numberOfFailedTests.getAndIncrement();
                                break;
                            case "SKIP":
                                testcaseResult.setSkipped(message.isEmpty() ? "Not executed" : message);
                                numberOfDisabledTests.getAndIncrement();
                                break;
                            default:
                                // Any other result is reported as an error, not as a finding.
                                testcaseResult.getError().add(newError("ABORTED", message));
                                numberOfErrorTests.getAndIncrement();
                        }

                        suite.getTestcase().add(testcaseResult);
                    }
                });
            }

            // Suite counters are folded into the run totals once all of the suite's testcases are
            // built.
            allDisabledInAllSuites.addAndGet(numberOfDisabledTests.get());
            allFailuresInAllSuites.addAndGet(numberOfFailedTests.get());
            allErrorsInAllSuites.addAndGet(numberOfErrorTests.get());

            suite.setErrors(numberOfErrorTests.get());
            suite.setFailures(numberOfFailedTests.get());
            suite.setDisabled(numberOfDisabledTests.get());
            suite.setTime(suiteRunTime.get());

            testsuites.getTestsuite().add(suite);
        });
        // Totals are written once after all suites; for a run without playlists, failures, errors,
        // disabled and time are written as zero.
        testsuites.setFailures(allFailuresInAllSuites.get());
        testsuites.setErrors(allErrorsInAllSuites.get());
        testsuites.setDisabled(allDisabledInAllSuites.get());
        testsuites.setTime(allExecutionTimeSeconds.get());
    }

    /**
     * The report name of a peripheral testcase:
     * {@code [Peripheral] <run title>: <testcase title>}, falling back to
     * {@code #<number>} when the testcase has no title.
     */
    public static String peripheralTestName(PeripheralRun run, PeripheralRun.GeneratedTestCaseResult generated,
            int number) {
        // E.g. run title Scan, a blank generated title and number 3 give "[Peripheral] Scan: #3".
        String title = generated.title != null && !generated.title.isBlank()
                ? generated.title : "#" + number;
        return "[Peripheral] " + run.title + ": " + title;
    }

    private boolean isFailed(TestStep step) {
        // A step without a result is not failed when disabled; a group without a result is failed
        // only when some leaf inside it failed; any other step without a result counts as failed.
        if (step.result == null) {
            if (step.isDisabled) {
                return false;
            }
            if (step.testStepGroup != null) {
                Set<String> messages = new HashSet<>();
                this.collectErrorStepsFromGroup(step, messages);
                return !messages.isEmpty();
            }

            return true;
        }
        // With a result, only FATAL, FAIL and ERROR count as failed; SKIP, PASS and anything else
        // do not.
        return "FATAL".equals(step.result) || "FAIL".equals(step.result) || "ERROR".equals(step.result);
    }

    private void collectErrorStepsFromGroup(TestStep step, Set<String> messages) {
        // Walks nested groups depth first and collects the text of failing leaf steps only; a
        // group step's own result is ignored.
        if (step.testStepGroup != null) {
            for (TestStep innerStep : step.testStepGroup.testSteps) {
                this.collectErrorStepsFromGroup(innerStep, messages);
            }
        } else {
            if ("FAIL".equals(step.result) || "ERROR".equals(step.result) || "FATAL".equals(step.result)) {
                messages.add(step.toString());
            }
        }
    }

    private double getExecutionTime(TestStep s) {
        // Returned as a double so the division by 1000 in transform keeps fractions of a second.
        return s.executionTimeMs;
    }

    /**
     * Builds a Failure of the given type; for test cases and scenarios the type is the step's
     * result, e.g. FAIL.
     */
    private Failure newFailure(String type, String message) {
        Failure f = new Failure();
        f.setMessage(message);
        f.setType(type);
        return f;
    }

    /**
     * Builds an Error entry, used only for peripheral results that are not PASS, FAIL or SKIP.
     */
    private cli.reporting.junit.model.Error newError(String type, String message) {
        cli.reporting.junit.model.Error e = new cli.reporting.junit.model.Error();
        e.setMessage(message);
        e.setType(type);
        return e;
    }

    @Override
    public Testsuites output() {
        return testsuites;
    }
}
