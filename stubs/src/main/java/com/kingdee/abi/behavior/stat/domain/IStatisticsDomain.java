// Stand-in for the engine's statistics domain: named counts, each written as a decimal string.
package com.kingdee.abi.behavior.stat.domain;

import java.util.Map;

public interface IStatisticsDomain {
	Map<String, String> getStatistics();
}
