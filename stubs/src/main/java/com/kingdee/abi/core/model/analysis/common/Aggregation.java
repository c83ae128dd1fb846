// Stand-in for the engine's aggregations of a measure.
package com.kingdee.abi.core.model.analysis.common;

public enum Aggregation {
	SUM, AVG, MAX, MIN, CNT, CNTD
}
