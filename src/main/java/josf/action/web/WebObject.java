/*
 * Resolves a test object to browser elements. It parses its strategy into a By locator and
 * searches through IframeHelper, using and then updating the frame path stored on the shared
 * WebAUT.
 */
package josf.action.web;

import java.util.Collections;
import java.util.List;

import josf.action.TestObject;
import josf.object.strategy.WebObjectStrategy;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

public class WebObject implements TestObject {
    private final WebObjectStrategy objectStrategy;
    private final WebAUT aut;
    private By locator;
    private int index;

    public WebObject(final WebAUT aut, final WebObjectStrategy strategy, final int index) {
        this.objectStrategy = strategy;
        this.aut = aut;
        this.index = index;
    }

    public WebObjectStrategy getObjectStrategy() {
        return this.objectStrategy;
    }

    public WebElement getWebElement() {
        // Throws IndexOutOfBoundsException when the index is beyond the matches, and
        // NoSuchElementException when the search finds nothing.
        return getWebElements().get(this.index);
    }

    public List<WebElement> getWebElements() {
        // With no strategy the object is the focused element. Only index 0 is valid in that case.
        if(this.objectStrategy == null) {
            return Collections.singletonList(this.aut.getWebDriver().switchTo().activeElement());
        }

        this.locator = this.objectStrategy.parse();

        IframeHelper iframeHelper = new IframeHelper(this.aut.getWebDriver());
        List<WebElement> webElements = iframeHelper.findElements(this.locator, this.aut.getFramePathOfLastObject());

        // Stores where this match was found, so the next object's lookup tries that frame before
        // walking the tree.
        this.aut.setFramePathOfLastObject(iframeHelper.getFramePath());

        return webElements;
    }
}
