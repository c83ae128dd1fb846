// Stand-in for the platform's business data service: of the user entity only the current user is known; its name is
// the request's user name, and any other field is the setting abi.user.<field> (empty when not set); without a list of
// fields, all the entity's fields are loaded. The records of other entities are found by filters among the rows of
// their tables (see QueryServiceHelper); a new record is saved by SaveServiceHelper.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	public static DynamicObject loadSingle(Object pk, String entityName) {
		return loadSingle(pk, entityName, fields(entityName));
	}

	public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
		DynamicObjectCollection records = QueryServiceHelper.query(entityName, fields(entityName), filters);
		return records.isEmpty() ? null : records.get(0);
	}

	public static DynamicObject newDynamicObject(String entityName) {
		return new DynamicObject(new DynamicObjectType(entityName));
	}

	private static String fields(String entityName) {
		List<String> fields = new ArrayList<>();
		for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(entityName).getProperties()) {
			if (property instanceof FieldProp) {
				fields.add(property.getName());
			}
		}
		return String.join(",", fields);
	}

	public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
		RequestContext requestContext = RequestContext.get();
		if (!"bos_user".equals(entityName) || !requestContext.getUserId().equals(String.valueOf(pk))) {
			return null;
		}
		DynamicObject user = new DynamicObject();
		for (String property : selectProperties.split(",")) {
			String name = property.trim();
			user.set(name, "name".equals(name) ? requestContext.getUserName() : System.getProperty("abi.user." + name, ""));
		}
		return user;
	}
}
