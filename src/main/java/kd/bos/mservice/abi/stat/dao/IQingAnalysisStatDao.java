/*
 * Contract for collecting usage statistics, returned as a map from each statistic's name to its
 * count as text.
 */
package kd.bos.mservice.abi.stat.dao;

import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;
import java.util.Map;

public interface IQingAnalysisStatDao {
    /**
     * 结果map的key为统计项的名称，value为数值
     */
    Map<String, String> getStatisticsData() throws AbstractIntegratedException, SQLException;
}
