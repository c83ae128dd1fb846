/*
 * Entity scan for the super-query source; for the three super-query failure kinds it writes error
 * state names instead of raw messages.
 */
package kd.bos.mservice.abi.data.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.exception.db.SuperQueryMissTableException;
import com.kingdee.abi.data.exception.db.SuperQueryNoSchemaPermException;
import com.kingdee.abi.data.exception.db.SuperQueryUnDeployException;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.EntityErrorState;

/**
 * 超级查询的实体扫描：超级查询的错误记为对应的实体错误状态
 */
public class SuperQueryEntityScanDomain extends EntityScanDomain {
    /**
     * Accepts only the super-query domain type, so only scans of that domain use these error
     * texts.
     */
    public SuperQueryEntityScanDomain(SuperQuerySourceDomain domain, UserContext userContext, AbstractSource source) {
        super(domain, userContext, source);
    }

    @Override
    protected String getErrorText(AbstractSourceException e) {
        // Checked in order with instanceof, so subclasses of these exceptions get the same state,
        // and anything else keeps the base message; for example, a missing table gives
        // SUPER_QUERY_TABLE_NOT_FOUND.
        if (e instanceof SuperQueryMissTableException) {
            return EntityErrorState.SUPER_QUERY_TABLE_NOT_FOUND.name();
        }
        if (e instanceof SuperQueryNoSchemaPermException) {
            return EntityErrorState.SUPER_QUERY_NO_SCHEMA_PERM.name();
        }
        if (e instanceof SuperQueryUnDeployException) {
            return EntityErrorState.SUPER_QUERY_NOT_DEPLOY.name();
        }
        return super.getErrorText(e);
    }
}
