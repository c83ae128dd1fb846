// Stand-in for the private light-app server's exception for a stored value it cannot read back.
package com.kingdee.abi.lightapp.exception;

public class PersistentModelParseException extends Exception {
	public PersistentModelParseException(String message) {
		super(message);
	}
}
