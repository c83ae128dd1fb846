// Stand-in for the engine's design-time property (a field of an entity): name, display alias, type, selected or not,
// the associate name of the source's field, whether it is the primary key, and extension properties set by the source's
// domain.
package com.kingdee.abi.data.model.designtime;

import java.util.HashMap;
import java.util.Map;

public class Property {
	private String name;

	private String alias;

	private DesigningDataType dataType;

	private boolean selected;

	private String associateName;

	private boolean pkProperty;

	private Map<String, Object> extensionProps = new HashMap<>();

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

	public DesigningDataType getDataType() {
		return dataType;
	}

	public void setDataType(DesigningDataType dataType) {
		this.dataType = dataType;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getAssociateName() {
		return associateName;
	}

	public void setAssociateName(String associateName) {
		this.associateName = associateName;
	}

	public boolean isPkProperty() {
		return pkProperty;
	}

	public void setPkProperty(boolean pkProperty) {
		this.pkProperty = pkProperty;
	}

	public Map<String, Object> getExtensionProps() {
		return extensionProps;
	}

	public void setExtensionProps(Map<String, Object> extensionProps) {
		this.extensionProps = extensionProps;
	}
}
