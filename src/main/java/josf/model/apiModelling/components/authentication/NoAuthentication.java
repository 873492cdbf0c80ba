/*
 * Declares no fields, so every JSON property is ignored, and toAuthString always returns null.
 */
package josf.model.apiModelling.components.authentication;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * No authentication: no authorization header is sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoAuthentication implements Authorization {

    @Override
    public String toAuthString() {
        return null;
    }
}
