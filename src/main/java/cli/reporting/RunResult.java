/*
 * Carries a polled playbook run's status, id, attempt, activity and progress counts; Lombok
 * generates the accessors that RunWatch reads.
 */
package cli.reporting;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class RunResult {
    String status;
    private String runId;
    private int attempt;
    private Progress progress;
    private long activity;

    @Getter @Setter
    public static class Progress {
        private int done;
        private int total;
        private List<String> running;
    }
}
