/*
 * Runtime entity built from a union entity; the constructor only narrows the entity parameter to
 * UnionEntity and passes everything on to RuntimeEntity unchanged.
 */
package kd.bos.mservice.abi.data.model;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.UnionEntity;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;

import java.util.Set;

/**
 * 业务实体联合的运行时实体
 */
public class BizUnionRuntimeEntity extends RuntimeEntity {
    public BizUnionRuntimeEntity(UnionEntity entity, Set<String> whitePropertySet, AbstractSource source, UserContext userContext, String ownerId) {
        super(entity, whitePropertySet, source, userContext, ownerId);
    }
}
