/*
 * Holds a public id and name, read from JSON with unknown properties ignored.
 */
package josf.model.pageObjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PageObjectModel {
    public String id;
    public String name;
}
