// Stand-in for the engine's measure fields of an analytical model, each with its mark type (by index).
package com.kingdee.abi.core.model.analysis.longer;

import java.util.List;

public class MarkFieldSet extends AnalyticalFieldSet {
	private List<String> markTypes;

	public List<String> getMarkTypes() {
		return markTypes;
	}

	public void setMarkTypes(List<String> markTypes) {
		this.markTypes = markTypes;
	}
}
