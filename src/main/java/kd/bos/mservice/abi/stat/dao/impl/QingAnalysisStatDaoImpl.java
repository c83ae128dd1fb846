/*
 * Counts themes, dashboards, their publications, mail and mobile push records and analysis schemas
 * by running one COUNT query per statistic. The constructor fills a table of base queries keyed by
 * statistic type. getStatisticsData walks that table and lets excludePresetsAndExamples append
 * filters and bind values for selected types. It then runs each query through executeCountSql and
 * collects the counts by statistic name. The table and executor are set once at construction and
 * only read afterwards.
 */
package kd.bos.mservice.abi.stat.dao.impl;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ResultHandler;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.util.IntegratedHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.stat.dao.IQingAnalysisStatDao;
import kd.bos.mservice.abi.stat.model.QingAnalysisStatIndexEnum;

public class QingAnalysisStatDaoImpl implements IQingAnalysisStatDao {

    private IDBExecutor dbExecutor;

    // 嵌入式Schema数量SQL
    private static final String embedSchemaNumSql = "SELECT COUNT(1) AS num FROM T_ABI_SASCHEMA TQS LEFT JOIN T_ABI_PUBLISH TQP ON TQS.FBIZTAG = TQP.FID LEFT JOIN T_ABI_THEME TQT ON TQS.FBIZTAG  = TQT.FID WHERE TQS.FSCHEMATYPE='1' AND TQP.FID IS NULL AND TQT.FID IS NULL";
    // 主题下Schema数量SQL
    private static final String themeSchemaNumSql = "SELECT COUNT(1) AS num FROM T_ABI_SASCHEMA TQS LEFT JOIN T_ABI_PUBLISH TQP ON TQS.FBIZTAG = TQP.FID LEFT JOIN T_ABI_THEME TQT ON TQS.FBIZTAG  = TQT.FID WHERE TQS.FSCHEMATYPE='1' AND TQP.FID IS NULL AND TQT.FID IS NOT NULL";
    // 嵌入式发布SCHEMA数量SQL
    private static final String embedPublishSchemaNumSql = "SELECT COUNT(1) AS num FROM T_ABI_SASCHEMA TQS LEFT JOIN T_ABI_PUBLISH TQP ON TQP.FID = TQS.FBIZTAG LEFT JOIN T_ABI_THEME TQT ON TQT.FID = TQP.FTAGID WHERE TQS.FSCHEMATYPE='1' AND TQP.FID IS NOT NULL AND TQT.FID IS NULL";
    // 主题下发布SCHEMA数量SQL
    private static final String themePublishSchemaNumSql = "SELECT COUNT(1) AS num FROM T_ABI_SASCHEMA TQS LEFT JOIN T_ABI_PUBLISH TQP ON TQP.FID = TQS.FBIZTAG LEFT JOIN T_ABI_THEME TQT ON TQT.FID = TQP.FTAGID WHERE TQS.FSCHEMATYPE='1' AND TQP.FID IS NOT NULL AND TQT.FID IS NOT NULL";

    /**
     * Base query per statistic; every query aliases its single column as num, which
     * executeCountSql reads by that name.
     */
    private final Map<QingAnalysisStatIndexEnum, String> statisticsSqlMap = new HashMap<>(18);

    /**
     * Only statistics put into this map are ever queried, so a statistic left out here never
     * appears in the result.
     */
    public QingAnalysisStatDaoImpl(IDBExecutor dbExecutor) {
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.THEME_NUM_STAT, "SELECT COUNT(1) AS num FROM T_ABI_THEME WHERE FTYPE = '0'");
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.DSB_NUM_STAT, "SELECT COUNT(1) AS num FROM T_ABI_THEME WHERE FTYPE = '1'");
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.MENU_THEME_NUM_STAT, "SELECT COUNT(1) AS num FROM T_ABI_PUBLISH WHERE FTYPE = '0' AND FSOURCE = 'subject'");
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.MENU_DSB_NUM_STAT, "SELECT COUNT(1) AS num FROM T_ABI_PUBLISH WHERE FTYPE = '0' AND FSOURCE = 'dashboard'");
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.DATA_CENTER_THEME_NUM_STAT, "SELECT COUNT(1) AS num FROM T_ABI_PUBLISH WHERE FTYPE = '1' AND FSOURCE = 'subject'");
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.DATA_CENTER_DSB_NUM_STAT, "SELECT COUNT(1) AS num FROM T_ABI_PUBLISH WHERE FTYPE = '1' AND FSOURCE = 'dashboard'");
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.CARD_THEME_NUM_STAT, "SELECT COUNT(1) AS num FROM T_ABI_PUBLISH WHERE FTYPE = '5' AND FSOURCE = 'subject'");
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.CARD_DSB_NUM_STAT, "SELECT COUNT(1) AS num FROM T_ABI_PUBLISH WHERE FTYPE = '5' AND FSOURCE = 'dashboard'");
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.MOBILE_THEME_NUM_STAT, "SELECT COUNT(1) AS num FROM T_ABI_PUBLISH WHERE FTYPE = '2' AND FPATH = 'lightapp' AND FSOURCE = 'subject'");
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.MOBILE_DSB_NUM_STAT, "SELECT COUNT(1) AS num FROM T_ABI_PUBLISH WHERE FTYPE = '2' AND FPATH = 'lightapp' AND FSOURCE = 'dashboard'");
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.MAIL_PUBLISH_NUM_STAT, "SELECT COUNT(1) AS num FROM T_ABI_PUB_EMAIL_CONF");
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.MAIL_DETAIL_NUM_STAT, "SELECT COUNT(1) AS num FROM T_ABI_PUB_EMAIL_SEND_LOG");
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.MOBILE_PUBLISH_NUM_STAT, "SELECT COUNT(1) AS num FROM T_ABI_PUSH_CONFIG_INFO");
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.MOBILE_DETAIL_NUM_STAT, "SELECT COUNT(1) AS num FROM T_ABI_PUSH_RECORD");
        // The four schema counts split type '1' schemas by whether FBIZTAG matches a publish
        // record and whether a theme is found: neither means embedded, theme only means under a
        // theme, publish only means embedded publish, both means theme publish; the publish counts
        // reach the theme through the publish record's FTAGID.
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.EMBED_SCHEMA_NUM_STAT, embedSchemaNumSql);
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.THEME_SCHEMA_NUM_STAT, themeSchemaNumSql);
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.EMBED_PUBLISH_SCHEMA_NUM_STAT, embedPublishSchemaNumSql);
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.THEME_PUBLISH_SCHEMA_NUM_STAT, themePublishSchemaNumSql);
        // DISTINCT counts each schema once however many type '1' references it has; the next line
        // likewise counts each publication once.
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.ECHARTS_SCHEMA_NUM_STAT, "SELECT COUNT(DISTINCT FSCHEMAID) AS num FROM T_ABI_SCHEMA_REF WHERE FREFTYPE = '1'");
        statisticsSqlMap.put(QingAnalysisStatIndexEnum.ECHARTS_PUBLISH_DSB_SCHEMA_NUM_STAT, "SELECT COUNT(DISTINCT FPUBLISHID) AS num FROM T_ABI_PUB_DSB_REF WHERE FREFTYPE = 'Code'");
        this.dbExecutor = dbExecutor;
    }

    @Override
    public Map<String, String> getStatisticsData() throws AbstractIntegratedException, SQLException {
        String presetUserId = IntegratedHelper.getPresetUserId();
        // Prefix of example names; it becomes the LIKE pattern prefix plus %, so names starting
        // with it are excluded.
        String exampleKey = "【示例】";
        Map<String, String> statResult = new HashMap<>();
        for (Map.Entry<QingAnalysisStatIndexEnum, String> entry : statisticsSqlMap.entrySet()) {
            QingAnalysisStatIndexEnum type = entry.getKey();
            String sql = entry.getValue();
            // A fresh list per statistic keeps one query's bound values out of the next; types
            // without extra filters run with it empty.
            List<Object> params = new ArrayList<>(2);
            // 排除预置、示例主题相关
            sql = excludePresetsAndExamples(type, sql, presetUserId, exampleKey, params);
            // 执行查询数量SQL
            Integer value = executeCountSql(sql, params);
            // When no row comes back, the statistic is left out of the result.
            if (value != null) {
                statResult.put(type.getName(), String.valueOf(value));
            }
        }
        return statResult;
    }

    /**
     * Adds values to params in the same order as the placeholders it appends. Example:
     * THEME_NUM_STAT becomes WHERE FTYPE = '0' AND FUSERID != ? AND FNAME NOT LIKE ? with params
     * [presetUserId, prefix + "%"]. Appending with AND works because each base query filtered here
     * already has a WHERE clause.
     */
    private String excludePresetsAndExamples(QingAnalysisStatIndexEnum type, String originSql,
                                             String presetUserId, String exampleKey, List<Object> params) {
        String sql = originSql;
        if (type == QingAnalysisStatIndexEnum.THEME_NUM_STAT || type == QingAnalysisStatIndexEnum.DSB_NUM_STAT) {
            sql = originSql + " AND FUSERID != ? AND FNAME NOT LIKE ?";
            params.add(presetUserId);
            params.add(exampleKey + "%");
        } else if (type == QingAnalysisStatIndexEnum.MENU_THEME_NUM_STAT || type == QingAnalysisStatIndexEnum.MENU_DSB_NUM_STAT
                || type == QingAnalysisStatIndexEnum.DATA_CENTER_THEME_NUM_STAT || type == QingAnalysisStatIndexEnum.DATA_CENTER_DSB_NUM_STAT
                || type == QingAnalysisStatIndexEnum.CARD_THEME_NUM_STAT || type == QingAnalysisStatIndexEnum.CARD_DSB_NUM_STAT
                || type == QingAnalysisStatIndexEnum.MOBILE_THEME_NUM_STAT || type == QingAnalysisStatIndexEnum.MOBILE_DSB_NUM_STAT) {
            sql = originSql + " AND FOWNERID != ?";
            params.add(presetUserId);
        } else if (type == QingAnalysisStatIndexEnum.THEME_SCHEMA_NUM_STAT) {
            // Columns carry the TQT qualifier because the joined tables share names such as FID
            // and FNAME is read from the theme row.
            sql = originSql + " AND TQT.FUSERID != ? AND TQT.FNAME NOT LIKE ?";
            params.add(presetUserId);
            params.add(exampleKey + "%");
        } else if (type == QingAnalysisStatIndexEnum.EMBED_PUBLISH_SCHEMA_NUM_STAT || type == QingAnalysisStatIndexEnum.THEME_PUBLISH_SCHEMA_NUM_STAT) {
            sql = originSql + " AND TQP.FOWNERID != ?";
            params.add(presetUserId);
        }
        // Mail, push, embedded schema and reference counts keep their base query and an empty
        // parameter list.
        return sql;
    }

    /**
     * Reads num from the first row; returns null only for an empty result set, while a SQL NULL
     * count reads as 0 through getInt.
     */
    private Integer executeCountSql(String sql, List<Object> params) throws AbstractIntegratedException, SQLException {
        return dbExecutor.query(sql, params.toArray(), new ResultHandler<Integer>() {
            @Override
            public Integer handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getInt("num");
                }
                return null;
            }
        });
    }

}
