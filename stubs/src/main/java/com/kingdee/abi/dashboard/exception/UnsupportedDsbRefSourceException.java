// Stand-in for the engine's failure of a dashboard reference whose type no reference handler serves.
package com.kingdee.abi.dashboard.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class UnsupportedDsbRefSourceException extends AbstractException {
	public UnsupportedDsbRefSourceException() {
		super("unsupported dashboard reference source", 2320001);
	}
}
