// Stand-in for the engine's analysis meta: the tables of a data source (none for one the stand-ins do not know); a
// field's full name is "table.field".
package com.kingdee.abi.core.model.meta;

import java.util.ArrayList;
import java.util.List;

public class Meta {
	private List<MetaTable> tables = new ArrayList<>();

	public List<MetaTable> getTables() {
		return tables;
	}

	public MetaField findField(String fullName) {
		for (MetaTable table : tables) {
			for (MetaField field : table.getFields()) {
				if ((table.getName() + "." + field.getPureName()).equals(fullName)) {
					return field;
				}
			}
		}
		return null;
	}

	public boolean hasTableOf(String fullName) {
		for (MetaTable table : tables) {
			if (fullName.startsWith(table.getName() + ".")) {
				return true;
			}
		}
		return false;
	}
}
