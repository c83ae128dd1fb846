/*
 * Turns a list of workbench IDs into pin tabs. It loads the matching workbenches with one DAO
 * query, then builds one tab per requested ID in the caller's order. A stored workbench gives its
 * tab a name; an ID with no stored workbench gets a nameless tab with deleted status.
 */
package kd.bos.mservice.abi.workbench.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.workbench.dao.WorkbenchDao;
import com.kingdee.abi.workbench.domain.AbstractPinTabDomain;
import com.kingdee.abi.workbench.model.AbstractPinTab;
import com.kingdee.abi.workbench.model.PinTabStatus;
import com.kingdee.abi.workbench.model.WorkbenchVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @Classname WorkbenchPinTabDomain
 */
public class WorkbenchPinTabDomain extends AbstractPinTabDomain {

    private WorkbenchDao workbenchDao;

    public WorkbenchPinTabDomain(UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx) {
        super(userContext, dbExecutor, tx);
    }

    /**
     * Created on first use and cached, so later calls on this instance share one DAO built from
     * the inherited executor.
     */
    private WorkbenchDao getWorkbenchDao() {
        if (workbenchDao == null) {
            workbenchDao = new WorkbenchDao(dbExecutor);
        }
        return workbenchDao;
    }

    @Override
    public List<AbstractPinTab> loadPinTabs(List<String> ids) throws AbstractException, SQLException {
        // Null or empty input returns an immutable empty list and never reaches the database.
        if (CollectionUtils.isEmpty(ids)) {
            return Collections.emptyList();
        }
        // Duplicates are collapsed only for the query; the loop below walks the original list, so
        // ids [a, b, a] query {a, b} and still return three tabs.
        Set<String> workbenchIds = new HashSet<>(ids);

        // 1. 加载看板数据
        List<WorkbenchVO> workbenchVOS = getWorkbenchDao().listWorkbenchesByIDs(workbenchIds);

        // 2. 构建PinTab，找不到的看板标记为已删除
        List<AbstractPinTab> list = new ArrayList<>(ids.size());
        for (String id : ids) {
            WorkbenchVO vo = getWorkbenchById(workbenchVOS, id);
            AbstractPinTab tab = buildPinTab(id, vo);
            list.add(tab);
        }
        return list;
    }

    /**
     * Linear scan by workbench ID; null means the ID was not among the loaded rows, which
     * buildPinTab turns into a deleted tab.
     */
    private WorkbenchVO getWorkbenchById(List<WorkbenchVO> workbenchVOS, String id) {
        for (WorkbenchVO vo : workbenchVOS) {
            if (vo.getWorkbenchId().equals(id)) {
                return vo;
            }
        }
        return null;
    }

    private AbstractPinTab buildPinTab(String id, WorkbenchVO vo) {
        AbstractPinTab tab = new AbstractPinTab();
        tab.setId(id);
        if (vo != null) {
            tab.setName(vo.getWorkbenchName());
        } else {
            tab.setStatus(PinTabStatus.deleted);
        }
        return tab;
    }

}
