// Stand-in for the engine's kinds of publish sources.
package com.kingdee.abi.publish.model;

public enum PublishSourceEnum {
	subject, bill, report, dashboard
}
