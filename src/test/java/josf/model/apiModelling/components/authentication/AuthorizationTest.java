/*
 * Checks the polymorphic reading of Authorization. The JSON type property picks the subclass, and
 * toAuthString gives the value that each type puts in a header, or null when it adds none. An
 * unknown type fails to read.
 */
package josf.model.apiModelling.components.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.exc.InvalidTypeIdException;

import josf.util.ObjectMapper;

import org.junit.jupiter.api.Test;

class AuthorizationTest {

    private static Authorization read(String json) throws JsonProcessingException {
        return ObjectMapper.getMapper().readValue(json, Authorization.class);
    }

    @Test
    void theTypeNamesTheClassAndItsHeaderValue() throws JsonProcessingException {
        assertEquals("t0k3n", read("{\"type\": \"bearer-token\", \"token\": \"t0k3n\"}").toAuthString());
        // basic-auth gives a value in the standard Basic scheme, built from the username and
        // password.
        assertEquals("Basic dXNlcjpwYXNz", read("{\"type\": \"basic-auth\", \"username\": \"user\", \"password\": \"pass\"}").toAuthString());
        assertEquals("access", read("{\"type\": \"oauth2\", \"accessToken\": \"access\"}").toAuthString());
        assertNull(read("{\"type\": \"no-auth\"}").toAuthString());
        // Both inherit-project and api-key read as ProjectAuthentication, and api-key yields no
        // value from toAuthString.
        assertInstanceOf(ProjectAuthentication.class, read("{\"type\": \"inherit-project\"}"));
        Authorization apiKey = read("{\"type\": \"api-key\", \"key\": \"X-Key\", \"value\": \"v\"}");
        assertInstanceOf(ProjectAuthentication.class, apiKey);
        assertNull(apiKey.toAuthString());

        // Reading fails with InvalidTypeIdException rather than falling back to a default type.
        assertThrows(InvalidTypeIdException.class, () -> read("{\"type\": \"kerberos\"}"));
    }
}
