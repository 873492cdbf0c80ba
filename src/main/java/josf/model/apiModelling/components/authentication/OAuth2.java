/*
 * Returns the stored token as it is, with no Bearer prefix, and null when accessToken is absent.
 */
package josf.model.apiModelling.components.authentication;

/**
 * The OAuth 2.0 authentication, with an access token that was already obtained.
 */
public class OAuth2 implements Authorization {
    public String accessToken;

    @Override
    public String toAuthString() {
        return this.accessToken;
    }
}
