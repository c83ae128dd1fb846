// Stand-in for the engine's range filter on a numeric field: keeps the rows whose value is at least the floor.
package com.kingdee.abi.datasource.model.filter;

import java.math.BigDecimal;
import java.util.Map;

import com.kingdee.abi.datasource.meta.DSFieldKey;

public class UnderDSContinuousFilter implements IPushdownFilter {
	private final DSFieldKey fieldKey;

	private BigDecimal floor;

	public UnderDSContinuousFilter(DSFieldKey fieldKey) {
		this.fieldKey = fieldKey;
	}

	public void setFloor(BigDecimal floor) {
		this.floor = floor;
	}

	@Override
	public boolean accept(Map<String, Object> row) {
		Object value = row.get(fieldKey.getFieldName());
		return floor == null || value != null && new BigDecimal(value.toString()).compareTo(floor) >= 0;
	}
}
