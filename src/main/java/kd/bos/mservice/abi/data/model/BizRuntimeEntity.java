/*
 * Runtime entity for a business entity that also holds the root entity's associate name, which is
 * set separately after construction.
 */
package kd.bos.mservice.abi.data.model;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;

import java.util.Set;

/**
 * 业务实体的运行时实体，记录其顶层实体的关联名
 */
public class BizRuntimeEntity extends RuntimeEntity {
    private String rootEntityAssociateName;

    /**
     * Every argument goes unchanged to RuntimeEntity; the root name stays null until
     * setRootEntityAssociateName is called.
     */
    public BizRuntimeEntity(AbstractEntity entity, Set<String> whitePropertySet, AbstractSource source, UserContext userContext, String ownerId) {
        super(entity, whitePropertySet, source, userContext, ownerId);
    }

    public void setRootEntityAssociateName(String rootEntityAssociateName) {
        this.rootEntityAssociateName = rootEntityAssociateName;
    }
}
