/*
 * Reads a list of environments, each with an id and a name; both levels ignore unknown properties
 * and offer getters only.
 */
package josf.model.environments;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Getter;

@Getter
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnvironmentsModel {
    private List<Environment> environments;

    @Getter
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Environment {
        private String id;
        private String name;
    }
}
