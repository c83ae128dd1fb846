// Stand-in for the engine's kinds of what a tab pins: a publish or a workbench.
package com.kingdee.abi.workbench.model;

public enum SourceEnum {
	publish, workbench
}
