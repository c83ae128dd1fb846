// Stand-in for the engine's ways a light-app push is started.
package com.kingdee.abi.publish.target.lapp.model;

public enum PushTriggerTypeEnum {
	MANUALLY, SCHEDULED
}
