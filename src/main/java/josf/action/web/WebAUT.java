/*
 * Holds the state of one browser session under test: the driver, the start path loaded on
 * construction, network mocks and filters, the network interceptor, the stop-on-missing-object
 * flag, and the frame path of the last resolved object. Web objects read and write that frame path
 * through package-private accessors, so consecutive lookups share it.
 */
package josf.action.web;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import josf.action.ApplicationUnderTest;
import josf.model.mock.BrowserNetworkMock;

import lombok.Getter;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.devtools.NetworkInterceptor;
import org.openqa.selenium.support.ui.WebDriverWait;

public class WebAUT implements ApplicationUnderTest {
    private final WebDriver webDriver;
    private final String path;
    /**
     * Defaults to false until setStopWhenObjectNotFound is called.
     */
    private boolean stopWhenObjectNotFound;
    private NetworkInterceptor interceptor;
    private List<BrowserNetworkMock> browserNetworkMocks;
    @Getter
    private List<BrowserNetworkFilter> networkFilters;

    /**
     * Starts empty, which means the top document. WebObject replaces it after every frame search.
     */
    private List<Integer> framePathOfLastObject = Collections.emptyList();


    public WebAUT(final WebDriver webDriver, final String path) {
        this.webDriver = webDriver;
        this.path = path;

        // Navigates only when a non-empty path is given. A null or empty path leaves the driver on
        // its current page.
        if(path != null && path.length() > 0) {
            this.webDriver.get(path);
        }

        this.networkFilters = new ArrayList<>();
        this.browserNetworkMocks = new ArrayList<>();
    }

    public WebDriver getWebDriver() {
        return this.webDriver;
    }

    /**
     * The frame path of the last successfully resolved web object. Web objects consume this
     * to skip the whole-tree frame walk on the next resolve.
     */
    List<Integer> getFramePathOfLastObject() {
        return this.framePathOfLastObject;
    }

    void setFramePathOfLastObject(final List<Integer> framePath) {
        this.framePathOfLastObject = framePath;
    }

    public void addBrowserNetworkMock(final BrowserNetworkMock mock) {
        this.browserNetworkMocks.add(mock);
    }

    public void removeBrowserNetworkMock(final String mockId) {
        // Removes every mock whose id matches, not just the first one.
        this.browserNetworkMocks.removeIf(existingMock -> existingMock.getId().equals(mockId));
    }

    public List<BrowserNetworkMock> getBrowserNetworkMocks() {
        // A read-only view. Changes go through addBrowserNetworkMock and removeBrowserNetworkMock.
        return Collections.unmodifiableList(this.browserNetworkMocks);
    }

    public void setInterceptor(final NetworkInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public NetworkInterceptor getInterceptor() {
        return this.interceptor;
    }

    /**
     * Casts the driver, so a driver that does not implement JavascriptExecutor throws
     * ClassCastException here. The same applies to getTakesScreenshot.
     */
    public JavascriptExecutor getJavascriptExecutor() {
        return (JavascriptExecutor) this.webDriver;
    }

    public TakesScreenshot getTakesScreenshot() {
        return (TakesScreenshot) this.webDriver;
    }

    /**
     * Builds a new wait with a fixed 10-second timeout on every call.
     */
    public WebDriverWait getWebDriverWait() {
        return new WebDriverWait(getWebDriver(), Duration.ofSeconds(10));
    }

    public boolean stopsWhenObjectNotFound() {
        return stopWhenObjectNotFound;
    }

    public void setStopWhenObjectNotFound(boolean doesStop) {
        this.stopWhenObjectNotFound = doesStop;
    }

    @Override
    public String getPath() {
        return this.path;
    }
}
