// Stand-in for the platform's filter of a report template: a field and the values selected.
package kd.bos.entity.qing.model;

import java.util.ArrayList;
import java.util.List;

public class Filter {
	private String fieldName;

	private List<String> selecteds = new ArrayList<>();

	public String getFieldName() {
		return fieldName;
	}

	public List<String> getSelecteds() {
		return selecteds;
	}
}
