/*
 * Declares no fields, so any JSON property is ignored when it is read, and toAuthString always
 * returns null.
 */
package josf.model.apiModelling.components.authentication;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The authentication inherited from the project: no header of its own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectAuthentication implements Authorization {

    @Override
    public String toAuthString() {
        return null;
    }
}
