/*
 * Wraps an app check failure: the message names the app and appends the cause's text, and the
 * error code is copied from the cause.
 */
package kd.bos.mservice.abi.data.exception;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.data.exception.AbstractSourceException;

/**
 * 数据源所属应用不可用，保留应用检查的错误码
 */
public class AppErrorDataSourceException extends AbstractSourceException {
    /**
     * Private, so instances come only from getAppException.
     */
    private AppErrorDataSourceException(String message, int errorCode, Throwable cause) {
        super(message, errorCode, cause);
    }

    public static AppErrorDataSourceException getAppException(AbstractException e, String appNumber) {
        return new AppErrorDataSourceException("应用“" + appNumber + "”不可用：" + e.getMessage(), e.getErrorCode(), e);
    }
}
