// Stand-in for the platform's entity type: its number (name) and display name.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class EntityType {
	private final String name;

	private final LocaleString displayName;

	public EntityType(String name, LocaleString displayName) {
		this.name = name;
		this.displayName = displayName;
	}

	public String getName() {
		return name;
	}

	public LocaleString getDisplayName() {
		return displayName;
	}
}
