/*
 * Hands every caller the same Jackson mapper, built once at class load; the private constructor
 * blocks instances.
 */
package josf.util;

/**
 * The one Jackson mapper that is shared by all parts.
 */
public final class ObjectMapper {
    private static final com.fasterxml.jackson.databind.ObjectMapper MAPPER = new com.fasterxml.jackson.databind.ObjectMapper();

    private ObjectMapper() {
    }

    public static com.fasterxml.jackson.databind.ObjectMapper getMapper() {
        return MAPPER;
    }
}
