package josf.action.web;

/**
 * A filter on the network traffic of a browser.
 */
public class BrowserNetworkFilter {
}
