// Stand-in for the engine's entity error helper: the state of the error found on an entity, or null.
package com.kingdee.abi.data.util;

import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.EntityErrorState;

public class EntityErrorHelper {
	public static EntityErrorState getErrorState(AbstractEntity entity) {
		return entity.getErrorInfo() == null ? null : entity.getErrorInfo().getErrorState();
	}
}
