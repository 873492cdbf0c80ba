/*
 * Reads API authorizations from JSON by their "type" through the shared mapper and prints the
 * value that each gives for the authorization request header. Run it against the built jar:
 *
 *   java -cp target/cli.jar examples/AuthorizationExample.java
 */

import josf.model.apiModelling.components.authentication.Authorization;
import josf.util.ObjectMapper;

public class AuthorizationExample {

    public static void main(String[] args) throws Exception {
        // Each entry names one type and carries only that type's fields; the last has nothing
        // besides its type.
        String[] authorizations = {
                "{\"type\": \"basic-auth\", \"username\": \"user\", \"password\": \"pass\"}",
                "{\"type\": \"bearer-token\", \"token\": \"t0k3n\"}",
                "{\"type\": \"oauth2\", \"accessToken\": \"access\"}",
                "{\"type\": \"no-auth\"}"
        };
        for (String json : authorizations) {
            // A text the mapper cannot read makes readValue throw, which main passes on, and that
            // ends the loop.
            Authorization authorization = ObjectMapper.getMapper().readValue(json, Authorization.class);
            // toAuthString may give null, as NoAuthentication does, and the concatenation then
            // prints the text null.
            System.out.println(authorization.getClass().getSimpleName() + ": " + authorization.toAuthString());
        }
    }
}
