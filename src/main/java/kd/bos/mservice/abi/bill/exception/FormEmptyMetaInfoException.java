/*
 * Reports form fetch metadata that came back with no fields; it carries only a message and no
 * cause.
 */
package kd.bos.mservice.abi.bill.exception;

/**
 * 表单服务返回的取数元信息中没有字段
 */
public class FormEmptyMetaInfoException extends FormAPICallException {

	public FormEmptyMetaInfoException(String message) {
		super(message, null);
	}
}
