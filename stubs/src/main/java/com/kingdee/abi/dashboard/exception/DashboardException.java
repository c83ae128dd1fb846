// Stand-in for the engine's dashboard failure.
package com.kingdee.abi.dashboard.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class DashboardException extends AbstractException {
	public DashboardException(Throwable cause) {
		super(cause.getMessage(), cause, 2320000);
	}
}
