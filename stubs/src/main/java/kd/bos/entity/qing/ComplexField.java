// Stand-in for the platform's analysis field made of inner fields (e.g. a base-data field shown by number and name).
package kd.bos.entity.qing;

import java.util.List;

public class ComplexField extends Field {
	private final List<Field> innerFields;

	public ComplexField(String key, String name, List<Field> innerFields) {
		super(key, name, 0, false);
		this.innerFields = innerFields;
	}

	public List<Field> getInnerFields() {
		return innerFields;
	}
}
