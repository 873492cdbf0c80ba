/*
 * Runs a real headless Chrome through Selenium. It checks that WebObject finds elements inside
 * nested iframes, that WebAUT remembers the frame path of the last object found, and that a
 * missing element throws. The page is a data URL built from srcdoc iframes.
 */
package josf.action.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

class WebObjectTest {
    private static WebDriver driver;

    @BeforeAll
    static void startBrowser() {
        // These flags are commonly needed to start Chrome in a container without a display.
        driver = new ChromeDriver(new ChromeOptions().addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage"));
    }

    @AfterAll
    static void stopBrowser() {
        driver.quit();
    }

    /**
     * Ampersands are escaped before quotes, so the &quot; entities this adds are not escaped
     * again; each level of nesting escapes its contents once more.
     */
    private static String frame(String html) {
        return "<iframe srcdoc=\"" + html.replace("&", "&amp;").replace("\"", "&quot;") + "\"></iframe>";
    }

    @Test
    void objectsAreFoundThroughNestedFramesAndTheLastFramePath() {
        // The second frame holds an element `next` too; a search of the whole tree would find that one first
        String page = "<p id='top'>Top</p>"
                + frame("<p>One frame deep</p>" + frame("<p id='deep'>Two frames deep</p><p id='next'>Next to it</p>"))
                + frame("<p id='next'>In the other frame</p>");
        // URLEncoder writes spaces as +, which a data URL keeps as a literal plus sign, so each +
        // is turned into %20.
        WebAUT aut = new WebAUT(driver, "data:text/html;charset=utf-8,"
                + URLEncoder.encode(page, StandardCharsets.UTF_8).replace("+", "%20"));

        assertEquals("Two frames deep", new WebObject(aut, () -> By.id("deep"), 0).getWebElement().getText());
        // Path [0, 0] is the page's first iframe, then the first iframe inside it.
        assertEquals(List.of(0, 0), aut.getFramePathOfLastObject());
        // After the search the driver is left inside that frame, so a plain findElement sees the
        // deep frame's next element.
        assertEquals("Next to it", driver.findElement(By.id("next")).getText());

        // A new WebObject starts from the remembered frame path, so it finds the next element
        // beside the deep one.
        assertEquals("Next to it", new WebObject(aut, () -> By.id("next"), 0).getWebElement().getText());

        assertThrows(NoSuchElementException.class, () -> new WebObject(aut, () -> By.id("missing"), 0).getWebElements());
        // A failed search leaves the driver back at the top document.
        assertEquals("Top", driver.findElement(By.id("top")).getText());
    }
}
