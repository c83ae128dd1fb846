// Stand-in for the engine's error of executing an analysis (a chart) on its data.
package com.kingdee.abi.core.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class AnalysisException extends AbstractException {
	public AnalysisException(String message) {
		super(message, 1100001);
	}

	public AnalysisException(String message, int errorCode) {
		super(message, errorCode);
	}
}
