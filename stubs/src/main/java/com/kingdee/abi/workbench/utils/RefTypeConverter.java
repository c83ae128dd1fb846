// Stand-in for the engine's reference type of a publish by its target (app menu 0, analysis centre 1, card 5) and
// source (dashboard, report or external report, else an analysis); none for another target.
package com.kingdee.abi.workbench.utils;

import com.kingdee.abi.workbench.model.RefTypeEnum;

public class RefTypeConverter {
	public static RefTypeEnum getRefType(int publishTargetType, String publishSourceType) {
		String kind = "dashboard".equals(publishSourceType) ? "dsb" : "report".equals(publishSourceType) || "extreport".equals(publishSourceType) ? "rpt" : "qing";
		switch (publishTargetType) {
			case 0:
				return RefTypeEnum.valueOf("appmenu_" + kind);
			case 1:
				return RefTypeEnum.valueOf("qingcenter_" + kind);
			case 5:
				return RefTypeEnum.card;
			default:
				return null;
		}
	}
}
