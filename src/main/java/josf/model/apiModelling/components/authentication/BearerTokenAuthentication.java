/*
 * Holds a bearer token from JSON and returns it unchanged as the header value.
 */
package josf.model.apiModelling.components.authentication;

/**
 * The bearer authentication.
 */
public class BearerTokenAuthentication implements Authorization {
    public String token;

    @Override
    public String toAuthString() {
        return this.token;
    }
}
