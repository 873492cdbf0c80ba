/*
 * Lombok @Data generates accessors, equals, hashCode and toString for these package-private
 * fields, so code outside the package uses the generated getters and setters.
 */
package josf.model.base;

import java.util.List;

import lombok.Data;

@Data
public class PlayList {
    String name;
    boolean includeFeatures, includeTestCases, includePeripheral, applyFilters, applyAdvancedFilters;
    List<ExternalReporterType> externalReporters;
    Filterable inclusion;
    private ParallelRunPreferences parallel;
}
