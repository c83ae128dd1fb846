// Stand-in for the platform's entity type: the class of the entity's objects.
package kd.bos.dataentity.metadata;

public class DataEntityType {
	private final Class<?> entityClass;

	public DataEntityType(Class<?> entityClass) {
		this.entityClass = entityClass;
	}

	public Class<?> getEntityClass() {
		return entityClass;
	}
}
