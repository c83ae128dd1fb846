// Stand-in for the platform's save operation: writes a record's fields to its entity's table (see QueryServiceHelper),
// keyed by the entity's primary-key field.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.QueryServiceHelper;

public class SaveServiceHelper {
	public static void update(DynamicObject record) {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(record.getDynamicObjectType().getName());
		StringBuilder sql = new StringBuilder("UPDATE ").append(entityType.getAlias()).append(" SET ");
		List<Object> params = new ArrayList<>();
		for (Map.Entry<String, Object> value : record.getValues().entrySet()) {
			sql.append(params.isEmpty() ? "" : ", ").append(QueryServiceHelper.column(entityType, value.getKey())).append(" = ?");
			params.add(value.getValue());
		}
		String key = primaryKey(entityType);
		params.add(record.get(key));
		sql.append(" WHERE ").append(QueryServiceHelper.column(entityType, key)).append(" = ?");
		DB.update(DBRoute.of(entityType.getDBRouteKey()), sql.toString(), params.toArray());
	}

	public static void save(DynamicObject[] records) {
		for (DynamicObject record : records) {
			MainEntityType entityType = EntityMetadataCache.getDataEntityType(record.getDynamicObjectType().getName());
			List<String> columns = new ArrayList<>();
			List<String> marks = new ArrayList<>();
			for (String field : record.getValues().keySet()) {
				columns.add(QueryServiceHelper.column(entityType, field));
				marks.add("?");
			}
			DB.update(DBRoute.of(entityType.getDBRouteKey()), "MERGE INTO " + entityType.getAlias() + " (" + String.join(", ", columns)
					+ ") KEY (" + QueryServiceHelper.column(entityType, primaryKey(entityType)) + ") VALUES (" + String.join(", ", marks) + ")",
					record.getValues().values().toArray());
		}
	}

	private static String primaryKey(MainEntityType entityType) {
		for (IDataEntityProperty property : entityType.getProperties()) {
			if (property instanceof ISimpleProperty && ((ISimpleProperty) property).isPrimaryKey()) {
				return property.getName();
			}
		}
		throw new IllegalArgumentException("entity " + entityType.getName() + " has no primary key");
	}
}
