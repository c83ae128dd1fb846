/*
 * Gathers the analysis statistics counts through a DAO that is built lazily on the inherited
 * dbExecutor. getStatistics returns the DAO's map as it is and turns any failure into a logged
 * warning and an empty map, so callers never get an exception from it.
 */
package kd.bos.mservice.abi.stat.domain;

import com.kingdee.abi.behavior.stat.domain.AbstractStatisticsDomain;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.util.LogUtil;

import java.util.Collections;
import java.util.Map;

import kd.bos.mservice.abi.stat.dao.IQingAnalysisStatDao;
import kd.bos.mservice.abi.stat.dao.impl.QingAnalysisStatDaoImpl;

/**
 * 轻分析各个管控级别统计各个轻分析数量
 *
 */
public class QingAnalysisStatisticsDomain extends AbstractStatisticsDomain {

    private IQingAnalysisStatDao qingAnalysisStatDao;

    public QingAnalysisStatisticsDomain(UserContext userContext, IDBExecutor dbExecutor,
            ITransactionManagement tx) {
        super(userContext, dbExecutor, tx);
    }

    /**
     * Builds the DAO on the first call with the inherited dbExecutor and returns the same instance
     * on later calls.
     */
    public IQingAnalysisStatDao getQingAnalysisStatDao() {
        if (qingAnalysisStatDao == null) {
            qingAnalysisStatDao = new QingAnalysisStatDaoImpl(dbExecutor);
        }
        return qingAnalysisStatDao;
    }

    /**
     * 统计所有统计项数据，执行失败时返回空结果
     */
    public Map<String, String> getStatistics() {
        try {
            return getQingAnalysisStatDao().getStatisticsData();
        } catch (Exception e) {
            LogUtil.warn("轻分析统计SQL执行异常" + e.getMessage());
            // Collections.emptyMap is immutable, so callers must not add entries to a failed
            // result; only the exception message, not the stack trace, reaches the log above.
            return Collections.emptyMap();
        }
    }
}
