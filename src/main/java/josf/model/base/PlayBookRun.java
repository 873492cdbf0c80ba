/*
 * Jackson fills the public fields and drops unknown properties, and a missing playListRuns stays
 * null.
 */
package josf.model.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The report of a playbook run, a run of each of its play lists.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayBookRun {
    public String name;
    public List<PlayListRun> playListRuns;
}
