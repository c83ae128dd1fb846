/*
 * Supplies the macro executor base class with the shared singleton DB executor for its database
 * work.
 */
package kd.bos.mservice.abi.macro;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.macro.domain.AbstractMacroExecutor;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public class MacroExecutorImpl extends AbstractMacroExecutor {
    protected IDBExecutor getDBExecutor() {
        return DBExecutorImpl.getInstance();
    }
}
