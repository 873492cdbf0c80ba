/*
 * Its only contract is getPath, the path by which the application is reached.
 */
package josf.action;

/**
 * An application that tests act on.
 */
public interface ApplicationUnderTest {
    String getPath();
}
