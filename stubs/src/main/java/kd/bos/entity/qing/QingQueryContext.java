// Stand-in for the platform's query context of a list's analysis view: the fields selected and the list's filters.
package kd.bos.entity.qing;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class QingQueryContext {
	private final List<String> selectFields;

	private final List<QFilter> qFilters;

	public QingQueryContext(List<String> selectFields, List<QFilter> qFilters) {
		this.selectFields = selectFields;
		this.qFilters = qFilters;
	}

	public List<String> getSelectFields() {
		return selectFields;
	}

	public List<QFilter> getqFilters() {
		return qFilters;
	}
}
