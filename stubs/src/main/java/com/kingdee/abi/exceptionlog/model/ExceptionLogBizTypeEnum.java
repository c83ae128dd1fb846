// Stand-in for the engine's kinds of work that exception logs are written for.
package com.kingdee.abi.exceptionlog.model;

public enum ExceptionLogBizTypeEnum {
	EMAIL_TIMING_PUSH
}
