// Stand-in for the engine's design-time entity of one table: its filters, the business-entity type that the source
// gives it and the extension its source's domain hangs on it.
package com.kingdee.abi.data.model.designtime;

import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.data.model.designtime.extension.IEntityExtensionProvider;
import com.kingdee.abi.data.model.runtime.IPropertyFilter;

public class Entity extends AbstractEntity {
	private List<FilterItem> filters = new ArrayList<>();

	private boolean unionUnitEntity;

	private String erpCloudEntityType;

	private transient IEntityExtensionProvider extensionProvider;

	/**
	 * The first property that the filter accepts, or null.
	 */
	public Property getProperties(IPropertyFilter filter) {
		for (Property property : getProperties()) {
			if (filter.doFilter(property)) {
				return property;
			}
		}
		return null;
	}

	public List<FilterItem> getFilters() {
		return filters;
	}

	public void setFilters(List<FilterItem> filters) {
		this.filters = filters;
	}

	public boolean isUnionUnitEntity() {
		return unionUnitEntity;
	}

	public void setUnionUnitEntity(boolean unionUnitEntity) {
		this.unionUnitEntity = unionUnitEntity;
	}

	public String getErpCloudEntityType() {
		return erpCloudEntityType;
	}

	public void setErpCloudEntityType(String erpCloudEntityType) {
		this.erpCloudEntityType = erpCloudEntityType;
	}

	public void setExtensionProvider(IEntityExtensionProvider extensionProvider) {
		this.extensionProvider = extensionProvider;
	}

	public Object getExtension(Class<?> extensionType) {
		return extensionProvider == null ? null : extensionProvider.getExtension(extensionType);
	}
}
