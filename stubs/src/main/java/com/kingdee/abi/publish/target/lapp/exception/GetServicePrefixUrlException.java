// Stand-in for the engine's error when the service prefix URL cannot be had.
package com.kingdee.abi.publish.target.lapp.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class GetServicePrefixUrlException extends AbstractException {
	public GetServicePrefixUrlException(String message) {
		super(message, 1201);
	}
}
