/*
 * A plain holder of an id, with a Lombok getter and setter.
 */
package josf.model.mock;

import lombok.Getter;
import lombok.Setter;

/**
 * A mocked network response of a browser, known by its id.
 */
@Getter @Setter
public class BrowserNetworkMock {
    private String id;
}
