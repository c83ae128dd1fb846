// Stand-in for the attributes of the engine's view: top N and sorting.
package com.kingdee.abi.core.external.model;

public class Attribute {
	private Integer topN;

	private String sortByField;

	private boolean sortAscend;

	public Integer getTopN() {
		return topN;
	}

	public String getSortByField() {
		return sortByField;
	}

	public boolean getSortAscend() {
		return sortAscend;
	}
}
