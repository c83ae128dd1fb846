// Stand-in for the engine's exception of a light-app server that cannot be reached.
package com.kingdee.abi.publish.target.lapp.exception;

public class NetworkErrorException extends LappException {
	public NetworkErrorException(String message) {
		super(message, 4300106);
	}
}
