// Stand-in for the engine's filter that a data-source iterator applies to each row.
package com.kingdee.abi.datasource.model.filter;

import java.util.Map;

public interface IPushdownFilter {
	boolean accept(Map<String, Object> row);
}
