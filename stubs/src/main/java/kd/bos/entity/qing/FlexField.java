// Stand-in for the platform's flexible analysis field: a row key and alias, and inner fields whose custom information
// "flexRefProps" lists the analysis properties each brings.
package kd.bos.entity.qing;

import java.util.List;

public class FlexField extends Field {
	private final List<Field> fields;

	public FlexField(String key, String name, List<Field> fields) {
		super(key, name, 0, false);
		this.fields = fields;
	}

	public String getRowKey() {
		return getKey();
	}

	public String getAlias() {
		return getName();
	}

	public List<Field> getFields() {
		return fields;
	}
}
