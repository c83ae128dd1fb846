// Stand-in for the engine's subject resource as listed: id, name and kind code.
package com.kingdee.abi.resource.model;

public class ResourceVO {
	private final String id;

	private final String name;

	private final String type;

	public ResourceVO(String id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
