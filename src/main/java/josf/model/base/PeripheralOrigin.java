package josf.model.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Represents lineage metadata attached to test cases.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PeripheralOrigin {

    public String peripheralId;
    public String runId;
    /**
     * Primitive, so a missing value deserializes as 0, indistinguishable from an explicit 0.
     */
    public int testCaseIndex;

}
