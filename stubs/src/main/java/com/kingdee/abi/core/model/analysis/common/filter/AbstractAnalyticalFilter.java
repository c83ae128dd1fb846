// Stand-in for the engine's filter of a field of an analytical model.
package com.kingdee.abi.core.model.analysis.common.filter;

public abstract class AbstractAnalyticalFilter {
}
