// Stand-in for the platform's ORM helper: the entity type of a class.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.DataEntityType;

public class OrmUtils {
	public static DataEntityType getDataEntityType(Class<?> entityClass) {
		return new DataEntityType(entityClass);
	}
}
