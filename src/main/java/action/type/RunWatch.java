package action.type;

import cli.reporting.RunResult;

import java.time.Duration;
import java.util.List;

/**
 * Decides, from polled {@link RunResult}s, when a playbook run stopped making
 * progress, so the caller can give up instead of waiting out the whole deadline.
 *
 * <p>A run is given up once the polled content has not changed for the test
 * time-out plus a {@link #STALL_MARGIN}. A page that never shows <em>any</em>
 * content is given up after {@link #PAGE_LIMIT}.
 *
 * <p>Kept free of IO: the callers fetch.
 */
class RunWatch {

    /** Grace period on top of the test time-out before a stalled run is given up. */
    static final Duration STALL_MARGIN = Duration.ofMinutes(10);

    /** Give up if no content at all appeared within this time. */
    static final Duration PAGE_LIMIT = Duration.ofMinutes(2);

    /**
     * Fixed at construction as the test time-out plus STALL_MARGIN; a 30-minute time-out gives 40
     * minutes, or 2,400,000 ms.
     */
    private final Duration stallLimit;
    private final long startedAt;

    private String last;
    private long lastChangeAt;
    private String lastProgress;

    /**
     * All timestamps are epoch milliseconds, since they are compared against Duration.toMillis().
     */
    RunWatch(Duration testTimeout, long now) {
        this.stallLimit = testTimeout.plus(STALL_MARGIN);
        this.startedAt = now;
        this.lastChangeAt = now;
    }

    /**
     * Uses one poll and returns a human-readable line when the described
     * progress changed, or null when it did not.
     */
    String observe(String raw, RunResult result, long now) {
        // A failed fetch changes nothing, so the time since the last change keeps counting toward
        // the stall and page limits.
        if (raw == null) {
            return null;
        }
        // The stall clock follows the raw poll text, not the described line. Any change in the raw
        // content counts as progress, even when describe() gives the same text.
        if (!raw.equals(last)) {
            last = raw;
            lastChangeAt = now;
        }
        String progress = describe(result);
        // Only changed lines are returned. The first non-null poll always returns a line, because
        // lastProgress starts as null.
        if (progress.equals(lastProgress)) {
            return null;
        }
        lastProgress = progress;
        return progress;
    }

    /**
     * null while the run may still be progressing; otherwise a short reason
     * why it is given up.
     */
    String stalled(long now) {
        // No content seen yet, so PAGE_LIMIT applies instead of stallLimit. The check is strict,
        // so exactly 2 minutes still returns null.
        if (last == null) {
            return now - startedAt > PAGE_LIMIT.toMillis()
                    ? "The playbook run page did not open within " + PAGE_LIMIT.toMinutes() + " minutes." : null;
        }
        if (now - lastChangeAt > stallLimit.toMillis()) {
            return "The playbook run made no progress for " + stallLimit.toMinutes()
                    + " minutes (the test time-out plus " + STALL_MARGIN.toMinutes()
                    + "); it is given up. Last progress: " + lastProgress;
        }
        return null;
    }

    /** Compact one-liner, e.g. {@code "Playbook run RUNNING: 41/128 done, running: case 42"}. */
    static String describe(RunResult result) {
        // Without progress the line is only the status, e.g. "Playbook run QUEUED". A null status
        // is appended as "null".
        StringBuilder text = new StringBuilder("Playbook run ").append(result.getStatus());
        RunResult.Progress progress = result.getProgress();
        if (progress != null) {
            text.append(": ").append(progress.getDone()).append("/").append(progress.getTotal()).append(" done");
            List<String> running = progress.getRunning();
            if (running != null && !running.isEmpty()) {
                text.append(", running: ").append(String.join(", ", running));
            }
        }
        return text.toString();
    }
}
