/*
 * Builds the reference-detail row shown when a macro is the source of a reference. getDBRefDetail
 * takes the reference's source id and loads the macro through a lazily created DAO. It then copies
 * the macro name, along with the reference's creator and creation time, into one view object. The
 * DB executor must be set before the first call, because the DAO is built from it once and then
 * reused.
 */
package kd.bos.mservice.abi.macro;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.dbmanage.model.DBRefInfo;
import com.kingdee.abi.dbmanage.model.DBRefInfoVO;
import com.kingdee.abi.dbmanage.reference.IProviderDBRefDetail;
import com.kingdee.abi.macro.dao.MacroManageDao;
import com.kingdee.abi.macro.model.vo.Macro;
import com.kingdee.abi.util.IntegratedHelper;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class DBRefDetailProvider
        implements IProviderDBRefDetail {
    private UserContext userContext;

    private ITransactionManagement tx;

    private IDBExecutor dbExecutor;

    private MacroManageDao macroManageDao;

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public void setDBExecutor(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    private MacroManageDao getMacroManageDao() {
        // Created on first use only. A later setDBExecutor call does not replace the executor held
        // by a DAO that is already built.
        if (this.macroManageDao == null) {
            this.macroManageDao = new MacroManageDao(this.dbExecutor);
        }
        return this.macroManageDao;
    }

    public List<DBRefInfoVO> getDBRefDetail(DBRefInfo dbRefInfo) throws AbstractIntegratedException, SQLException {
        DBRefInfoVO dbRefInfoVO = new DBRefInfoVO();
        String macroId = dbRefInfo.getFromId();
        Macro macro = getMacroManageDao().loadMacro(macroId);
        // An unknown or deleted macro id yields an empty list rather than a row with no name.
        if (macro == null) {
            return Collections.emptyList();
        }
        dbRefInfoVO.setName(macro.getName());
        dbRefInfoVO.setFullPath(macro.getName());
        dbRefInfoVO.setCreatorName(IntegratedHelper.getUserName(dbRefInfo.getCreatorId()));
        dbRefInfoVO.setCreateTime(dbRefInfo.getCreateTime().getTime());
        dbRefInfoVO.setRefFromType(dbRefInfo.getFromType());
        return Collections.singletonList(dbRefInfoVO);
    }
}
