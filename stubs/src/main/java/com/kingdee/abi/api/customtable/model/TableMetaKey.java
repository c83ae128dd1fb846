// Stand-in for the engine's key of a table's metadata: the entity number and its context data.
package com.kingdee.abi.api.customtable.model;

import java.util.Map;

public class TableMetaKey {
	public TableMetaKey(String entityNumber, Map<String, Object> contextData) {
	}
}
