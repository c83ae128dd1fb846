/*
 * Thrown when a platform app is missing or not enabled.
 */
package kd.bos.mservice.abi.util;

import com.kingdee.abi.common.exception.AbstractIntegratedException;

/**
 * 应用不存在或未启用
 */
public class AppUnavailableException extends AbstractIntegratedException {
    public AppUnavailableException(String message) {
        // Every instance carries the fixed code 2101 passed to the parent exception.
        super(message, 2101);
    }
}
