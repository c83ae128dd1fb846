// Stand-in for the engine's filters handed in from outside a subject: one filter object per entity.
package com.kingdee.abi.preparedata.model;

import java.util.List;
import java.util.Map;

public class OutsideFilter {
	private List<Map<String, Object>> entities;

	public List<Map<String, Object>> getEntities() {
		return entities;
	}
}
