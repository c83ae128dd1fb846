// Stand-in for the engine's error for an entity whose query joins more tables than MySQL allows.
package com.kingdee.abi.data.exception.entity;

import com.kingdee.abi.data.exception.AbstractSourceException;

public class EntityMySQLMoreThan61TableException extends AbstractSourceException {
	public EntityMySQLMoreThan61TableException(Throwable cause) {
		super("the entity joins more than 61 tables on MySQL", 1130, cause);
	}
}
