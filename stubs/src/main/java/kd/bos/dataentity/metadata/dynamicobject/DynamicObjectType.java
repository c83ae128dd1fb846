// Stand-in for the platform's data entity type: the form (entity) a record belongs to.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicObjectType {
	private final String name;

	public DynamicObjectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
