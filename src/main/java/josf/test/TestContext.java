/*
 * Reads any JSON object into an empty instance, dropping every property.
 */
package josf.test;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TestContext {
}
