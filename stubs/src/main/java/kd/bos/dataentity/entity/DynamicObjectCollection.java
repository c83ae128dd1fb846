// Stand-in for the platform's record list: the records of one form, with the form and the parent record.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private final DynamicObjectType type;

	private final Object parent;

	public DynamicObjectCollection(DynamicObjectType type, Object parent, List<DynamicObject> records) {
		super(records);
		this.type = type;
		this.parent = parent;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	public Object getParent() {
		return parent;
	}
}
