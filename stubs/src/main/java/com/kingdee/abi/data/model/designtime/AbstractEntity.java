// Stand-in for the engine's design-time entity (a table of a theme or subject): name, display alias and properties, the
// associate name that ties it to its source's object, its parent's name, its source's name, a title and the error found
// on it; a union entity says so.
package com.kingdee.abi.data.model.designtime;

import java.util.ArrayList;
import java.util.List;

public class AbstractEntity {
	private String name;

	private String alias;

	private List<Property> properties = new ArrayList<>();

	private String associateName;

	private String parentName;

	private String source;

	private String title;

	private EntityErrorInfo errorInfo;

	public boolean isUnion() {
		return false;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public List<Property> getProperties() {
		return properties;
	}

	public void setProperties(List<Property> properties) {
		this.properties = properties;
	}

	public String getAssociateName() {
		return associateName;
	}

	public void setAssociateName(String associateName) {
		this.associateName = associateName;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public EntityErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(EntityErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}
}
