/*
 * Finds a web object in the top document and one two frames deep of an inline page, through
 * WebAUT and WebObject, and prints their texts. Run it against the built jar:
 *
 *   SE_OFFLINE=true java -cp target/cli.jar examples/FramesExample.java
 */

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import josf.action.web.WebAUT;
import josf.action.web.WebObject;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

public class FramesExample {

    /**
     * Escaping & before the quote keeps the & inside each added &quot; from becoming &amp;quot;.
     * For example, a="x" becomes a=&quot;x&quot; inside srcdoc.
     */
    private static String frame(String html) {
        return "<iframe srcdoc=\"" + html.replace("&", "&amp;").replace("\"", "&quot;") + "\"></iframe>";
    }

    public static void main(String[] args) {
        // The inner frame call runs first and the outer one escapes its result again, which puts
        // the deep paragraph two iframes below the top document.
        String page = "<h1 id='title'>In the top document</h1>"
                + frame("<p>One frame deep</p>" + frame("<p id='deep'>Two frames deep</p>"));
        WebDriver driver = new ChromeDriver(new ChromeOptions().addArguments("--headless", "--no-sandbox", "--disable-gpu"));
        try {
            // URLEncoder writes a space as +, which a data URL keeps as a plus, so each + becomes
            // %20; a literal plus was already encoded as %2B.
            WebAUT aut = new WebAUT(driver, "data:text/html;charset=utf-8,"
                    + URLEncoder.encode(page, StandardCharsets.UTF_8).replace("+", "%20"));
            System.out.println(new WebObject(aut, () -> By.id("title"), 0).getWebElement().getText());
            System.out.println(new WebObject(aut, () -> By.id("deep"), 0).getWebElement().getText());
        } finally {
            // Quitting in finally ends the browser even when a lookup throws.
            driver.quit();
        }
    }
}
