/*
 * Parse failure with a fixed error code that keeps the caller's message and cause.
 */
package kd.bos.mservice.abi.data.exception;

import com.kingdee.abi.data.exception.AbstractSourceException;

/**
 * 业务实体解析（取元数据或取数）失败
 */
public class ERPEntityParseException extends AbstractSourceException {
    public ERPEntityParseException(String message, Throwable cause) {
        super(message, 2001, cause);
    }
}
