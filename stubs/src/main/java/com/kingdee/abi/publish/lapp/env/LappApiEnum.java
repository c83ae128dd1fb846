// Stand-in for the engine's interfaces of the light-app server.
package com.kingdee.abi.publish.lapp.env;

public enum LappApiEnum {
	QING_CHECK_ANALYSIS_NAME_LIST_DUPLICATE_URL, QING_SCHEDULE_PUSH_SAVE_ANALYSIS_LIST_URL
}
