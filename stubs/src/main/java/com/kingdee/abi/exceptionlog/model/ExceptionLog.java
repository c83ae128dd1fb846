// Stand-in for the engine's exception log: the code and message of an exception, for one piece of work.
package com.kingdee.abi.exceptionlog.model;

import com.kingdee.abi.common.exception.AbstractException;

public class ExceptionLog {
	private static final int UNKNOWN_ERROR = 1000;

	private String bizId;

	private ExceptionLogBizTypeEnum bizTypeEnum;

	private int errorCode;

	private String errorMessage;

	public void bindException(Throwable e) {
		errorCode = e instanceof AbstractException ? ((AbstractException) e).getErrorCode() : UNKNOWN_ERROR;
		errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public ExceptionLogBizTypeEnum getBizTypeEnum() {
		return bizTypeEnum;
	}

	public void setBizTypeEnum(ExceptionLogBizTypeEnum bizTypeEnum) {
		this.bizTypeEnum = bizTypeEnum;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
