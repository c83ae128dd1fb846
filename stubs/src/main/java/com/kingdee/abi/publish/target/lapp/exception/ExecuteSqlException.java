// Stand-in for the engine's exception of a failed SQL of the light-app push.
package com.kingdee.abi.publish.target.lapp.exception;

public class ExecuteSqlException extends LappException {
	public ExecuteSqlException(String message) {
		super(message, 4300101);
	}
}
