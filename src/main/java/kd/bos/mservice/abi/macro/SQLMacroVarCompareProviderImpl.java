/*
 * Gives the SQL macro variable compare provider the shared singleton DB executor for its database
 * queries.
 */
package kd.bos.mservice.abi.macro;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.macro.domain.SQLMacroVarCompareProvider;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public class SQLMacroVarCompareProviderImpl extends SQLMacroVarCompareProvider {
    protected IDBExecutor getDBExecutor() {
        return DBExecutorImpl.getInstance();
    }
}
