// Stand-in for the platform's ORM query: the fields (keys of the entity's fields) of an entity's table on the embedded
// database, with filters (their values as parameters; a filter's nested filters join it left to right), an order and a
// row limit (top <= 0: all rows); query gives the rows as records of the entity.
package kd.bos.servicehelper;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
		List<String> fields = new ArrayList<>();
		for (String field : selectFields.split(",")) {
			fields.add(column(entityType, field.trim()));
		}
		StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", fields)).append(" FROM ").append(entityType.getAlias());
		List<Object> params = new ArrayList<>();
		String and = " WHERE ";
		for (QFilter filter : filters == null ? new QFilter[0] : filters) {
			sql.append(and).append('(').append(where(entityType, filter, params)).append(')');
			and = " AND ";
		}
		if (orderBys != null && !orderBys.trim().isEmpty()) {
			// Only one bare field key is taken as the order, with no direction. The platform's
			// order string may list several fields, each with asc or desc, and such a string makes
			// column throw here.
			sql.append(" ORDER BY ").append(column(entityType, orderBys.trim()));
		}
		if (top > 0) {
			sql.append(" LIMIT ").append(top);
		}
		List<Object[]> rows = DB.query(DBRoute.of(entityType.getDBRouteKey()), sql.toString(), params.toArray(), (ResultSet rs) -> {
			List<Object[]> result = new ArrayList<>();
			while (rs.next()) {
				Object[] row = new Object[fields.size()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getObject(i + 1);
				}
				result.add(row);
			}
			return result;
		});
		List<String> keys = new ArrayList<>();
		for (String field : selectFields.split(",")) {
			keys.add(field.trim());
		}
		return new DataSet() {
			private int next;

			@Override
			public boolean hasNext() {
				return next < rows.size();
			}

			@Override
			public Row next() {
				Object[] values = rows.get(next++);
				return field -> values[keys.indexOf(field)];
			}

			// Close only ends the iteration here, because the rows are already held in memory; the
			// platform's data set must be closed to free what it holds.
			@Override
			public void close() {
				next = rows.size();
			}
		};
	}

	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		DynamicObjectType type = new DynamicObjectType(entityName);
		List<DynamicObject> records = new ArrayList<>();
		DataSet rows = queryDataSet(null, entityName, selectFields, filters, null, 0);
		while (rows.hasNext()) {
			Row row = rows.next();
			DynamicObject record = new DynamicObject(type);
			for (String field : selectFields.split(",")) {
				record.set(field.trim(), row.get(field.trim()));
			}
			records.add(record);
		}
		return new DynamicObjectCollection(type, null, records);
	}

	// the field's column, quoted, as a field's key may be a word of SQL (order)
	public static String column(MainEntityType entityType, String field) {
		// Only the entity's own field keys resolve here. A dotted path into an entry or a base
		// data field, which the platform's queries accept, throws instead.
		if (!(entityType.findProperty(field) instanceof FieldProp)) {
			throw new IllegalArgumentException("entity " + entityType.getName() + " has no field " + field);
		}
		return "\"" + field.toUpperCase() + "\"";
	}

	private static String where(MainEntityType entityType, QFilter filter, List<Object> params) {
		StringBuilder sql = new StringBuilder(column(entityType, filter.getProperty())).append(' ');
		String cp = filter.getCP().toLowerCase();
		if (cp.endsWith("null")) {
			sql.append(cp);
		} else if (cp.endsWith("in")) {
			Collection<?> values = (Collection<?>) filter.getValue();
			List<String> marks = new ArrayList<>();
			for (Object value : values) {
				marks.add("?");
				params.add(value);
			}
			sql.append(cp).append(" (").append(marks.isEmpty() ? "NULL" : String.join(", ", marks)).append(')');
		} else if (cp.matches("=|!=|<>|>|>=|<|<=|like|not like")) {
			sql.append(cp).append(" ?");
			params.add(filter.getValue());
		} else {
			throw new IllegalArgumentException("unknown comparison " + filter.getCP());
		}
		String where = sql.toString();
		for (QFilter.QFilterNest nest : filter.getNests(false)) {
			where = "(" + where + ") " + nest.getOp() + " (" + where(entityType, nest.getFilter(), params) + ")";
		}
		return where;
	}
}
