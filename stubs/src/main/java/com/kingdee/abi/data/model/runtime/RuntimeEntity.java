// Stand-in for the engine's runtime entity: a design-time entity prepared for fetching rows from its source. init
// selects every property of the entity; initFilter turns the entity's filter items into the source domain's filter
// classes, joined left to right by each item's logic, and predicts "never matches" for an IN without values that is
// AND-ed (an OR keeps it possible). The stand-in pushes every filter down to the source.
package com.kingdee.abi.data.model.runtime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.FilterItem;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.util.StringUtils;

public class RuntimeEntity {
	private final AbstractEntity orinalEntity;

	private final Set<String> whitePropertySet;

	private final AbstractSource source;

	private final List<RuntimeProperty> selectedPriProperties = new ArrayList<>();

	private IRuntimeFilter pushdownableFilter;

	public RuntimeEntity(AbstractEntity entity, Set<String> whitePropertySet, AbstractSource source, UserContext userContext,
			String ownerId) {
		this.orinalEntity = entity;
		this.whitePropertySet = whitePropertySet;
		this.source = source;
	}

	public String getName() {
		return orinalEntity.getName();
	}

	public String getAlias() {
		return orinalEntity.getAlias();
	}

	public String getAssociateName() {
		return orinalEntity.getAssociateName();
	}

	public AbstractEntity getOrinalEntity() {
		return orinalEntity;
	}

	public AbstractSource getSource() {
		return source;
	}

	public Object getExtension(Class<?> extensionType) {
		return orinalEntity instanceof Entity ? ((Entity) orinalEntity).getExtension(extensionType) : null;
	}

	public void init(Map<String, AbstractEntity> entityMap) {
		selectedPriProperties.clear();
		for (Property property : getProperties()) {
			boolean supportOrm = whitePropertySet == null || !whitePropertySet.contains(property.getName());
			selectedPriProperties.add(new RuntimeProperty(property, supportOrm));
		}
	}

	public List<RuntimeProperty> getSelectedPriProperties() {
		return selectedPriProperties;
	}

	public void initFilter(Class<? extends RuntimeCompareFilter> compareFilterClass,
			Class<? extends RuntimeLogicalFilter> logicalFilterClass, RuntimeFilterUtil.Prediction prediction) {
		List<FilterItem> items = orinalEntity instanceof Entity ? ((Entity) orinalEntity).getFilters() : null;
		IRuntimeFilter filter = null;
		boolean alwaysFalse = false;
		for (FilterItem item : items == null ? Collections.<FilterItem>emptyList() : items) {
			RuntimeCompareFilter compareFilter = newFilter(compareFilterClass);
			compareFilter.init(findProperty(item.getProprety()), item);
			boolean itemFalse = item.getCompareOp() == FilterItem.CompareOp.IN && !StringUtils.isNotBlank(item.getValue());
			if (filter == null) {
				filter = compareFilter;
				alwaysFalse = itemFalse;
			} else {
				RuntimeLogicalFilter logicalFilter = newFilter(logicalFilterClass);
				logicalFilter.init(item.getLogicOp(), filter, compareFilter);
				filter = logicalFilter;
				alwaysFalse = item.getLogicOp() == FilterItem.LogicOp.OR ? alwaysFalse && itemFalse : alwaysFalse || itemFalse;
			}
		}
		pushdownableFilter = filter;
		prediction.setAlwaysFalse(alwaysFalse);
	}

	public IRuntimeFilter getPushdownableFilter() {
		return pushdownableFilter;
	}

	public IRuntimeFilter getUnPushdownableFilter() {
		return null;
	}

	private List<Property> getProperties() {
		return orinalEntity instanceof Entity ? ((Entity) orinalEntity).getProperties() : Collections.<Property>emptyList();
	}

	private RuntimeProperty findProperty(String propertyName) {
		for (Property property : getProperties()) {
			if (property.getName().equals(propertyName)) {
				return new RuntimeProperty(property, true);
			}
		}
		throw new IllegalArgumentException("no property " + propertyName + " in entity " + getName());
	}

	private static <T> T newFilter(Class<T> filterClass) {
		try {
			return filterClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create filter " + filterClass.getName(), e);
		}
	}
}
