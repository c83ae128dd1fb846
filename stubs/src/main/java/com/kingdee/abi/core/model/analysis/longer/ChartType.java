// Stand-in for the engine's chart types of an analytical (long-form) model.
package com.kingdee.abi.core.model.analysis.longer;

public enum ChartType {
	Table
}
