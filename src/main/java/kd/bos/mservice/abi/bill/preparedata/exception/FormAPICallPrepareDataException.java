/*
 * Defines the prepare-data failure used when a form API call fails. Every public constructor
 * attaches error code 2102000, while the protected ones let a subclass pass its own code.
 */
package kd.bos.mservice.abi.bill.preparedata.exception;

import com.kingdee.abi.preparedata.exception.PrepareDataException;

public class FormAPICallPrepareDataException extends PrepareDataException{

	private static final long serialVersionUID = -5169091316414631965L;

	protected FormAPICallPrepareDataException(String message, Throwable e, int errorCode) {
		super(message, e, errorCode);
	}

	protected FormAPICallPrepareDataException(Throwable e, int errorCode) {
		super(e, errorCode);
	}

	protected FormAPICallPrepareDataException(String message, int errorCode) {
		super(message, errorCode);
	}

	protected FormAPICallPrepareDataException(int errorCode) {
		super(errorCode);
	}

	/**
	 * Callers get the fixed code without supplying one, for example the extractor when it wraps a
	 * FormAPICallException.
	 */
	public FormAPICallPrepareDataException(String message) {
		super(message, 2102000);
	}

	public FormAPICallPrepareDataException(Throwable cause) {
		super(cause, 2102000);
	}


	public FormAPICallPrepareDataException(String message, Throwable cause) {
		super(message, cause, 2102000);
	}


}
