// Stand-in for the engine's kinds of reference handler of the workbench: analysis publishes and dashboards.
package com.kingdee.abi.workbench.model;

public enum RefHandlerType {
	qing, dashboard
}
