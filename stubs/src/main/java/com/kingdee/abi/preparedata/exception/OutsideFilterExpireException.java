// Stand-in for the engine's exception of outside filters whose session entry has expired.
package com.kingdee.abi.preparedata.exception;

public class OutsideFilterExpireException extends PrepareDataException {
	public OutsideFilterExpireException() {
		super("the outside filters have expired", 1706);
	}
}
