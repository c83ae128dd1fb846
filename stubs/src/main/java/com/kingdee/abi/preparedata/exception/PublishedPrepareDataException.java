// Stand-in for the engine's exception of a data preparation stopped by a published item whose data cannot be prepared.
package com.kingdee.abi.preparedata.exception;

public class PublishedPrepareDataException extends PrepareDataException {
	public PublishedPrepareDataException(Throwable cause) {
		super(cause, 1702);
	}
}
