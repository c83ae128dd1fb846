// Stand-in for the engine's filter item of an entity: a property, a comparison, a value, and the logic that joins it
// to the items before it. The getter of the property is spelled as the module calls it; in JSON the field is "property".
package com.kingdee.abi.data.model.designtime;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

public class FilterItem {
	public enum CompareOp {
		EQUAL, NOT_EQUAL, GREATER, GREATER_EQUAL, LESS, LESS_EQUAL, IN, NOT_IN, INCLUDE, NOT_INCLUDE, START_WITH,
		END_WITH, NULL, NOT_NULL
	}

	public enum LogicOp {
		AND, OR
	}

	private String property;

	private CompareOp compareOp;

	private LogicOp logicOp;

	private CompareType compareType;

	private String value;

	/**
	 * The current items followed by the added ones, each added item joined by the given logic.
	 */
	public static List<FilterItem> appendFilterItem(List<FilterItem> current, List<FilterItem> added, LogicOp logicOp) {
		List<FilterItem> result = new ArrayList<>(current);
		for (FilterItem item : added) {
			item.setLogicOp(logicOp);
			result.add(item);
		}
		return result;
	}

	@JSONField(name = "property")
	public String getProprety() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public CompareOp getCompareOp() {
		return compareOp;
	}

	public void setCompareOp(CompareOp compareOp) {
		this.compareOp = compareOp;
	}

	public LogicOp getLogicOp() {
		return logicOp;
	}

	public void setLogicOp(LogicOp logicOp) {
		this.logicOp = logicOp;
	}

	public CompareType getCompareType() {
		return compareType;
	}

	public void setCompareType(CompareType compareType) {
		this.compareType = compareType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
