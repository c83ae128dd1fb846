// Stand-in for the platform's entry property: the collection of an entry entity, by the entry's number.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ICollectionProperty;

public class EntryProp implements ICollectionProperty {
	private final String name;

	public EntryProp(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
