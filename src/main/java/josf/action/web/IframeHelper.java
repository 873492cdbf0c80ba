/*
 * Finds elements that may sit inside nested frames. findElements first searches the top document,
 * then the frame path the caller remembers, then walks every frame depth-first, and records in
 * framePath where the match was found. On success the driver stays switched into that frame, so
 * the returned elements can be used straight away. If nothing matches, it switches back to the top
 * document and throws NoSuchElementException.
 */
package josf.action.web;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;

class IframeHelper {
    /**
     * Matches both iframe and frame tags, and the count is used as the bound for switching frames
     * by index in the current context.
     */
    private static final By FRAMES = By.cssSelector("iframe, frame");

    private final WebDriver driver;
    /**
     * Each entry is a frame index within its parent. For example, [2, 0] means the third frame of
     * the top document, then the first frame inside it. An empty list means the top document.
     */
    private List<Integer> framePath = Collections.emptyList(); // depth-first indices into frames

    IframeHelper(final WebDriver drv) {
        this.driver = drv;
    }

    /**
     * The frame path of the last successful search. Pass this to the next search via
     * {@link #findElements(By, List)} to skip the whole-tree walk when the object hasn't moved.
     */
    List<Integer> getFramePath() {
        return this.framePath;
    }

    List<WebElement> findElements(final By locationStrategy) {
        return findElements(locationStrategy, Collections.emptyList());
    }

    List<WebElement> findElements(final By locationStrategy, final List<Integer> preferredFramePath) {
        // Starts from the top document whatever frame an earlier call left the driver in, because
        // the frame indices are relative to it.
        this.driver.switchTo().defaultContent();

        List<WebElement> listOfElements = this.driver.findElements(locationStrategy);

        if (!listOfElements.isEmpty()) {
            this.framePath = Collections.emptyList();

            return listOfElements;
        }

        // Trying the remembered path first avoids walking the whole frame tree when the element is
        // still in the same frame.
        if (!preferredFramePath.isEmpty()) {
            listOfElements = findInFrame(locationStrategy, preferredFramePath);

            if (!listOfElements.isEmpty()) {
                this.framePath = preferredFramePath;

                return listOfElements;
            }

            // findInFrame may have left the driver inside a nested frame, and searchFrames must
            // start from the top.
            this.driver.switchTo().defaultContent();
        }

        List<Integer> currentPath = new ArrayList<>();

        // searchFrames adds and removes entries in currentPath as it goes. On success the list
        // holds the indices of the frame that matched.
        listOfElements = searchFrames(locationStrategy, currentPath);

        if (!listOfElements.isEmpty()) {
            this.framePath = Collections.unmodifiableList(currentPath);

            return listOfElements;
        }

        // Leaves the driver at the top document so that a failed search does not leave it inside
        // some frame.
        this.driver.switchTo().defaultContent();

        throw new NoSuchElementException("No such element found");
    }

    /**
     * Switches through each index in turn from the current context. If a frame no longer exists,
     * the WebDriverException is turned into an empty result so the caller falls back to the full
     * walk.
     */
    private List<WebElement> findInFrame(final By locationStrategy, final List<Integer> path) {
        try {
            for (Integer index : path) {
                this.driver.switchTo().frame(index);
            }

            return this.driver.findElements(locationStrategy);
        } catch (WebDriverException frameIsGone) {
            return Collections.emptyList();
        }
    }

    /**
     * Searches depth-first, starting with the last frame. A frame's children are searched before
     * its earlier siblings. With three frames, it tries index 2 and everything inside it, then 1,
     * then 0.
     */
    private List<WebElement> searchFrames(final By locationStrategy, final List<Integer> currentPath) {
        int numberOfFrames = this.driver.findElements(FRAMES).size();

        for (int index = (numberOfFrames - 1); index >= 0; index--) {
            this.driver.switchTo().frame(index);
            currentPath.add(index);

            List<WebElement> listOfElements = this.driver.findElements(locationStrategy);

            if (listOfElements.isEmpty()) {
                listOfElements = searchFrames(locationStrategy, currentPath);
            }

            // Returns without popping or leaving the frame, so the driver stays where the match is
            // and currentPath is complete.
            if (!listOfElements.isEmpty()) {
                return listOfElements;
            }

            // Undoes this level's push and switch, so the next index is resolved against the same
            // parent.
            currentPath.remove(currentPath.size() - 1);
            this.driver.switchTo().parentFrame();
        }

        return Collections.emptyList();
    }
}
