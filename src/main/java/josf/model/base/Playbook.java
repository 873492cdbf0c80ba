/*
 * Has getters only for the id and the name, and a field that is missing from the JSON stays null.
 */
package josf.model.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;

@Getter
@JsonIgnoreProperties(ignoreUnknown = true)
public class Playbook {
    private String id;
    private String name;
}
