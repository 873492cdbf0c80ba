package josf.model.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import josf.model.gherkin.RanFeature;

import lombok.Generated;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayListRun {
    public List<RanFeature> features;


    public List<TraditionalTestCase> testCases;
    public List<PeripheralRun> peripheral;
    public String name;
	private ParallelRunPreferences parallel;
	private List<ExternalReporterType> externalReporters;

	@Generated
	public ParallelRunPreferences getParallel() {
		return parallel;
	}

	@Generated
	public void setParallel(ParallelRunPreferences parallel) {
		this.parallel = parallel;
	}

	@Generated
	public List<ExternalReporterType> getExternalReporters() {
		return externalReporters;
	}

	@Generated
	public void setExternalReporters(List<ExternalReporterType> externalReporters) {
		this.externalReporters = externalReporters;
	}
}
