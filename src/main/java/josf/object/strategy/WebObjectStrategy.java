/*
 * Has a single abstract method, so a lambda that returns a Selenium By can implement it.
 */
package josf.object.strategy;

import org.openqa.selenium.By;

/**
 * How a web object is located; handed in by the caller of a WebObject.
 */
public interface WebObjectStrategy {
    By parse();
}
