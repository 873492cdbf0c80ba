/*
 * Declares no fields, so ignoreUnknown drops every JSON property, and toAuthString always gives
 * null.
 */
package josf.model.apiModelling.components.authentication;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Stand-in: this authentication signs in through a sign-in service, which is not rebuilt here.
 * It gives no header of its own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CLT20OS11OktaAuthentication implements Authorization {

    @Override
    public String toAuthString() {
        return null;
    }
}
