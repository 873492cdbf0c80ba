package josf.model.base;

import josf.model.datadriven.DataSheetReference;
import josf.model.testStep.TestStep;
import josf.test.TestContext;

import lombok.Generated;

public class TraditionalTestCase {

    public TestStep [] steps;
    public PreCondition preCondition;
    public PostCondition postCondition;
    public String title, description, id;
    @Deprecated(since = "3.2.0", forRemoval = true)
    public String dataDrivenStorageId;
    public DataSheetReference dataDrivenStorageReference;
    public String [] tags;
    public boolean skip;
    public String skipReason;
    public String skipStatus;
    public String issueTracker;
    public TestContext ranContext;

    public PeripheralOrigin origin;

    @Generated
    public String getId() {
        return id;
    }
}
