/*
 * ResultTable counts each constant in this order, and only FAIL fails a run.
 */
package josf.action;

/**
 * The result of a test.
 */
public enum Status {
    PASS, FAIL, SKIP, WARNING
}
