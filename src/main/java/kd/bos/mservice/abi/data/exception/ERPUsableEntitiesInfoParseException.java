/*
 * Fixed-code parse failure whose message appends the cause's string form, which includes its class
 * name.
 */
package kd.bos.mservice.abi.data.exception;

import com.kingdee.abi.data.exception.AbstractSourceException;

/**
 * 可用业务实体的结果无法解析
 */
public class ERPUsableEntitiesInfoParseException extends AbstractSourceException {
    public ERPUsableEntitiesInfoParseException(Throwable cause) {
        super("解析可用实体失败：" + cause, 2003, cause);
    }
}
