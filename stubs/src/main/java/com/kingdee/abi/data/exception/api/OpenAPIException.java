// Stand-in for the engine's error of an OpenAPI source check.
package com.kingdee.abi.data.exception.api;

import com.kingdee.abi.common.exception.AbstractException;

public class OpenAPIException extends AbstractException {
	public OpenAPIException(String message) {
		super(message, 1102);
	}
}
