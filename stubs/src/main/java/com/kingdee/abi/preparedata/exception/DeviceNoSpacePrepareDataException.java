// Stand-in for the engine's exception of a data preparation stopped by a device with no space left.
package com.kingdee.abi.preparedata.exception;

public class DeviceNoSpacePrepareDataException extends PrepareDataException {
	public DeviceNoSpacePrepareDataException(Throwable cause) {
		super(cause, 1704);
	}
}
