// Stand-in for the engine's visitor of an entity's extracted (QS) data: distinct values and date ranges of its rows.
package com.kingdee.abi.datasource.spec.qs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.datasource.meta.DSFieldKey;
import com.kingdee.abi.datasource.spec.AbstractSingleDataSourceVisitor;

public class QSDataSourceVisitor extends AbstractSingleDataSourceVisitor {
	private final List<JSONObject> rows;

	public QSDataSourceVisitor(List<JSONObject> rows) {
		this.rows = rows;
	}

	// null when no row has the field
	public Set<Object> collectPushDownDistinctValue(String fieldName, int limit) {
		Set<Object> values = new LinkedHashSet<>();
		boolean found = false;
		for (JSONObject row : rows) {
			found |= row.containsKey(fieldName);
			if (row.get(fieldName) != null && values.size() < limit) {
				values.add(row.get(fieldName));
			}
		}
		return found ? values : null;
	}

	// the earliest and the latest date of the field (yyyy-MM-dd, with an optional time), null when it has none
	public Calendar[] getDateScope(DSFieldKey fieldKey) {
		Calendar[] scope = null;
		for (JSONObject row : rows) {
			String value = row.getString(fieldKey.getFieldName());
			if (value == null) {
				continue;
			}
			Calendar date = Calendar.getInstance();
			try {
				date.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(value));
			} catch (ParseException e) {
				throw new IllegalArgumentException("not a date: " + value, e);
			}
			if (scope == null) {
				scope = new Calendar[] { date, date };
			} else if (date.before(scope[0])) {
				scope[0] = date;
			} else if (date.after(scope[1])) {
				scope[1] = date;
			}
		}
		return scope;
	}
}
