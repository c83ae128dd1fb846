// Stand-in for the engine's types of a workbench reference: the directory (app menu, analysis centre, card library) and
// the kind of publish (analysis, dashboard, report), or a metric library; stored by name.
package com.kingdee.abi.workbench.model;

public enum RefTypeEnum {
	appmenu_qing, appmenu_dsb, appmenu_rpt, qingcenter_qing, qingcenter_dsb, qingcenter_rpt, card, metric_library;

	public static RefTypeEnum fromPersistence(String value) {
		return valueOf(value);
	}

	public String toPersistence() {
		return name();
	}
}
