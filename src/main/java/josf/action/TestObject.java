package josf.action;

/**
 * An object of an application under test that test steps act on.
 */
public interface TestObject {
}
