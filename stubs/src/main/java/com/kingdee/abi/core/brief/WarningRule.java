// Stand-in for the engine's outcome of one warning rule: matched or not, or an error.
package com.kingdee.abi.core.brief;

public class WarningRule {
	private final boolean matched;

	private final String errorMessage;

	private final int errorCode;

	public WarningRule(boolean matched, String errorMessage, int errorCode) {
		this.matched = matched;
		this.errorMessage = errorMessage;
		this.errorCode = errorCode;
	}

	public boolean isMatched() {
		return matched;
	}

	public boolean isError() {
		return errorMessage != null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
