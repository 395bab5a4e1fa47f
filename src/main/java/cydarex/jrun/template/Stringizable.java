/*
 * Contract for objects that read themselves from a string, render themselves back to one, and
 * carry LabeledData metadata.
 */
package cydarex.jrun.template;

import java.io.IOException;

public interface Stringizable {

	public void fromString(String str) throws IOException;

	public LabeledData getMetaData();

	public void setMetaData(LabeledData metaData);

	public String toString();

	public String toString(String str);
}
