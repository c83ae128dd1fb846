/*
 * Wraps a failed call with a fixed code; the message uses cause.getMessage(), so a null cause
 * throws NullPointerException.
 */
package kd.bos.mservice.abi.data.exception;

import com.kingdee.abi.data.exception.AbstractSourceException;

/**
 * 取可用业务实体的接口调用失败
 */
public class ERPUsableEntitiesInfoAPIException extends AbstractSourceException {
    public ERPUsableEntitiesInfoAPIException(Throwable cause) {
        super("获取可用实体失败：" + cause.getMessage(), 2002, cause);
    }
}
