/*
 * Declares no fields, so ignoreUnknown drops every JSON property when it is read.
 */
package josf.model.datadriven;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DataSheetReference {
}
