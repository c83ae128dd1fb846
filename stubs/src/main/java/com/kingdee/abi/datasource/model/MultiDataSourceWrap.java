// Stand-in for the engine's visitors of a theme's entities, by the set of entity names each covers.
package com.kingdee.abi.datasource.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.kingdee.abi.datasource.spec.AbstractSingleDataSourceVisitor;

public class MultiDataSourceWrap {
	private final Map<Set<String>, AbstractSingleDataSourceVisitor> visitors = new HashMap<>();

	public void put(Set<String> entityNames, AbstractSingleDataSourceVisitor visitor) {
		visitors.put(entityNames, visitor);
	}

	public AbstractSingleDataSourceVisitor get(Set<String> entityNames) {
		return visitors.get(entityNames);
	}
}
