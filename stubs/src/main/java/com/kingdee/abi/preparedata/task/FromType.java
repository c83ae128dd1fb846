// Stand-in for the engine's kinds of data extraction requests.
package com.kingdee.abi.preparedata.task;

public enum FromType {
	subject, bill, publish, timingPushEmail, timingPushRobot, dsbRef, box
}
