/*
 * Checked exception for a failed form-service call; its only constructor takes both a message and
 * the underlying cause.
 */
package kd.bos.mservice.abi.bill.exception;

/**
 * 调用单据表单服务失败
 */
public class FormAPICallException extends Exception {

	public FormAPICallException(String message, Throwable cause) {
		super(message, cause);
	}
}
