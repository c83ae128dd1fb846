/*
 * Reports a missing table with a fixed error code and no cause.
 */
package kd.bos.mservice.abi.data.exception;

import com.kingdee.abi.data.exception.AbstractSourceException;

/**
 * 实体对应的表不存在
 */
public class EntityNotExistException extends AbstractSourceException {
    public EntityNotExistException(String message) {
        super(message, 2004);
    }
}
