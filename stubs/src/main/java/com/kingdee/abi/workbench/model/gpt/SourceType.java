// Stand-in for the engine's kinds of data behind a workbench widget: a metric library or a report.
package com.kingdee.abi.workbench.model.gpt;

public enum SourceType {
	metric, rpt
}
