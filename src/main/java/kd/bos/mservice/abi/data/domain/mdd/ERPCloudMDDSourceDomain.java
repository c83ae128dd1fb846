/*
 * Serves the master-data source from the meta database. It lists enabled apps that have a
 * master-data database, lists the databases of the source's app, and builds display text for a
 * dimension filter. The two list queries share queryList, which maps each row to an ordered
 * id/number/name map. The source must be an ERPMDDSource, since both source-specific methods cast
 * it.
 */
package kd.bos.mservice.abi.data.domain.mdd;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.domain.source.bizmeta.AbstractBizMetaSourceDomain;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.model.designtime.AbstractSource;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mservice.abi.data.model.ERPMDDSource;

/**
 * 主数据（ERPCloudMDD）数据源的领域：有主数据库的应用、应用的主数据库、维度成员筛选的显示文本
 */
public class ERPCloudMDDSourceDomain extends AbstractBizMetaSourceDomain {

    public List<Map<String, String>> getMDDAppList(UserContext userContext, AbstractSource source) throws AbstractSourceException {
        // DISTINCT is needed because a join row is produced per database, so an app with several
        // master-data databases would otherwise appear several times.
        return queryList("SELECT DISTINCT A.FID, A.FNUMBER, A.FNAME FROM T_META_BIZAPP A JOIN T_MDD_DATABASE D ON D.FAPPID = A.FID"
                + " WHERE A.FENABLE = '1' ORDER BY A.FNUMBER", new Object[0]);
    }

    public List<Map<String, String>> getMDDDatabaseList(UserContext userContext, AbstractSource source) throws AbstractSourceException {
        // The cast throws ClassCastException for any other source type.
        return queryList("SELECT FID, FNUMBER, FNAME FROM T_MDD_DATABASE WHERE FAPPID = ? ORDER BY FNUMBER",
                new Object[]{((ERPMDDSource) source).getAppId()});
    }

    /**
     * selected holds member numbers separated by commas. displayType "name" shows names, "number" numbers, any other
     * "number name". A scope shows its first and last member as "a ~ b"; otherwise members are joined by ", ". A number
     * that the dimension does not have is shown as it is.
     */
    public String getMDDDimensionFilterText(UserContext userContext, AbstractSource source, String dimensionNumber, String displayType,
            String selected, boolean isScope) throws AbstractSourceException {
        String databaseId = ((ERPMDDSource) source).getDatabaseId();
        // Loads every member of the dimension at once and then looks numbers up in memory; a
        // duplicate number keeps the last row read.
        Map<String, String> memberNames = DB.query(DBRoute.meta, "SELECT FNUMBER, FNAME FROM T_MDD_DIMMEMBER WHERE FDATABASEID = ? AND FDIMENSION = ?",
                new Object[]{databaseId, dimensionNumber}, (ResultSet rs) -> {
                    Map<String, String> names = new HashMap<>();
                    while (rs.next()) {
                        names.put(rs.getString(1), rs.getString(2));
                    }
                    return names;
                });
        List<String> texts = new ArrayList<>();
        // A null selection gives empty text; numbers are trimmed, so "A, B" matches members A and
        // B.
        for (String number : selected == null ? Collections.<String>emptyList() : Arrays.asList(selected.split(","))) {
            String memberNumber = number.trim();
            String name = memberNames.getOrDefault(memberNumber, memberNumber);
            if ("name".equals(displayType)) {
                texts.add(name);
            } else if ("number".equals(displayType)) {
                texts.add(memberNumber);
            } else {
                // For example, number 01 with name Cash gives "01 Cash".
                texts.add(memberNumber + " " + name);
            }
        }
        // A scope with only one member shows just that member; A, B, C as a scope gives "A ~ C",
        // and B is not shown.
        if (isScope && texts.size() > 1) {
            return texts.get(0) + " ~ " + texts.get(texts.size() - 1);
        }
        return String.join(", ", texts);
    }

    /**
     * The keys id, number and name follow columns 1 to 3, so every query passed here must select
     * ID, number and name in that order.
     */
    private List<Map<String, String>> queryList(String sql, Object[] params) {
        return DB.query(DBRoute.meta, sql, params, (ResultSet rs) -> {
            List<Map<String, String>> list = new ArrayList<>();
            while (rs.next()) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("id", rs.getString(1));
                item.put("number", rs.getString(2));
                item.put("name", rs.getString(3));
                list.add(item);
            }
            return list;
        });
    }
}
