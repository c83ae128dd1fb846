// Stand-in for the platform's main entity type: its table (alias), database route, properties (fields and entry
// collections) and its entity types by name (itself and its entries).
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType extends EntityType {
	private final String alias;

	private final String dbRouteKey;

	private final List<IDataEntityProperty> properties = new ArrayList<>();

	private final Map<String, EntityType> allEntities = new LinkedHashMap<>();

	public MainEntityType(String name, LocaleString displayName, String alias, String dbRouteKey) {
		super(name, displayName);
		this.alias = alias;
		this.dbRouteKey = dbRouteKey;
		allEntities.put(name, this);
	}

	public String getAlias() {
		return alias;
	}

	public String getDBRouteKey() {
		return dbRouteKey;
	}

	public List<IDataEntityProperty> getProperties() {
		return properties;
	}

	public IDataEntityProperty findProperty(String name) {
		for (IDataEntityProperty property : properties) {
			if (property.getName().equals(name)) {
				return property;
			}
		}
		return null;
	}

	public Map<String, EntityType> getAllEntities() {
		return allEntities;
	}
}
