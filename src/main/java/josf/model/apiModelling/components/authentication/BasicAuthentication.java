/*
 * Builds the header value from the two public fields, encoded as UTF-8 before Base64, and a null
 * field is encoded as the text null. For example, user and pass give "Basic dXNlcjpwYXNz".
 */
package josf.model.apiModelling.components.authentication;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The basic authentication.
 */
public class BasicAuthentication implements Authorization {
    public String username;
    public String password;

    @Override
    public String toAuthString() {
        // "Basic " and the Base64 of "username:password"
        return "Basic " + Base64.getEncoder()
                .encodeToString((this.username + ":" + this.password).getBytes(StandardCharsets.UTF_8));
    }
}
