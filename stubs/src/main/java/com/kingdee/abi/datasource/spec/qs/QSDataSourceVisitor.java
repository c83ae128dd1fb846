// Stand-in for the engine's visitor of an entity's extracted (QS) data, given as rows or as a QS file: distinct values
// and date ranges of its rows, its meta, row count and rows. The stand-in's QS file is text: the first line a JSON
// array of the fields ({"name","type"} and a display name, if any), then one JSON array per row. Rows given without a
// file have their first row's fields, as text.
package com.kingdee.abi.datasource.spec.qs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.meta.DSFieldKey;
import com.kingdee.abi.datasource.meta.DataType;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.spec.AbstractSingleDataSourceVisitor;
import com.kingdee.abi.datasource.spec.IDataIterator;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;

public class QSDataSourceVisitor extends AbstractSingleDataSourceVisitor {
	private final IFileVisitor file;

	private List<JSONObject> rows;

	private MetaInfo metaInfo;

	public QSDataSourceVisitor(List<JSONObject> rows) {
		this.file = null;
		this.rows = rows;
	}

	public QSDataSourceVisitor(IFileVisitor file) {
		this.file = file;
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

	@Override
	public MetaInfo getMetaInfo() throws DataSourcePersistenceException {
		read();
		return metaInfo;
	}

	@Override
	public long getRowCount() throws DataSourcePersistenceException {
		read();
		return rows.size();
	}

	@Override
	public IDataIterator iterator() throws DataSourcePersistenceException {
		read();
		List<Object[]> values = new ArrayList<>();
		for (JSONObject row : rows) {
			Object[] value = new Object[metaInfo.getSize()];
			for (int i = 0; i < value.length; i++) {
				value[i] = row.get(metaInfo.getFieldNames().get(i));
			}
			values.add(value);
		}
		return newIterator(metaInfo, values);
	}

	private void read() throws DataSourcePersistenceException {
		if (metaInfo != null) {
			return;
		}
		MetaInfo meta = new MetaInfo();
		if (file == null) {
			for (String name : rows.isEmpty() ? new LinkedHashSet<String>() : rows.get(0).keySet()) {
				meta.addField(name, name, DataType.STRING);
			}
			metaInfo = meta;
			return;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(file.getInputStream(), StandardCharsets.UTF_8))) {
			for (Object field : JSON.parseArray(reader.readLine())) {
				String name = ((JSONObject) field).getString("name");
				String displayName = ((JSONObject) field).getString("displayName");
				meta.addField(name, displayName == null ? name : displayName, DataType.valueOf(((JSONObject) field).getString("type")));
			}
			List<JSONObject> data = new ArrayList<>();
			String line;
			while ((line = reader.readLine()) != null) {
				JSONArray values = JSON.parseArray(line);
				JSONObject row = new JSONObject(true);
				for (int i = 0; i < meta.getSize(); i++) {
					row.put(meta.getFieldNames().get(i), values.get(i));
				}
				data.add(row);
			}
			rows = data;
			metaInfo = meta;
		} catch (IOException | RuntimeException e) {
			throw new DataSourcePersistenceException("fail to read " + file.getName() + ": " + e.getMessage(), e);
		}
	}
}
