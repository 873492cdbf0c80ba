/*
 * Renders a step through the static indent counter that all instances share. toString raises it
 * while building the inner steps and lowers it afterwards, so a step two groups deep starts with
 * four spaces. An exception from an inner step skips the decrement, and resetIndent sets the
 * counter back to zero.
 */
package cli.reporting;

import josf.model.testStep.TestStep;

/**
 * The line of a step in the system-out of the JUnit report: indent, result and step text. The
 * inner steps of a group follow on their own lines, one level deeper.
 */
public class TestStepUtil {
    private static int indent = 0;

    private final TestStep step;

    public TestStepUtil(TestStep step) {
        this.step = step;
    }

    public static void resetIndent() {
        indent = 0;
    }

    @Override
    public String toString() {
        StringBuilder line = new StringBuilder("  ".repeat(indent))
                .append("[").append(step.result).append("] ").append(step);
        if (step.testStepGroup != null && step.testStepGroup.testSteps != null) {
            indent++;
            step.testStepGroup.testSteps.forEach(inner ->
                    line.append(System.lineSeparator()).append(new TestStepUtil(inner)));
            indent--;
        }
        return line.toString();
    }
}
