package kd.bos.mservice.abi.util;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.cache.LinkageFormInfo;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 联查表单：实体的表单布局（T_META_FORMLAYOUT），以及联查到实体表单的信息
 */
public class LinkageFormInfoHelper {
    /**
     * Entity number to the numbers of its form layouts; entities without layouts are not in the map.
     */
    public static Map<String, List<String>> getLayoutInfoMap(Set<String> entityNumbers) {
        Map<String, List<String>> layoutInfoMap = new HashMap<>();
        if (entityNumbers.isEmpty()) {
            return layoutInfoMap;
        }
        String marks = String.join(",", Collections.nCopies(entityNumbers.size(), "?"));
        String sql = "SELECT FENTITYNUMBER, FNUMBER FROM T_META_FORMLAYOUT WHERE FENTITYNUMBER IN (" + marks + ") ORDER BY FNUMBER";
        return DB.query(DBRoute.meta, sql, entityNumbers.toArray(), (ResultSet rs) -> {
            while (rs.next()) {
                layoutInfoMap.computeIfAbsent(rs.getString(1), key -> new ArrayList<>()).add(rs.getString(2));
            }
            return layoutInfoMap;
        });
    }

    /**
     * The form key is {"FormId": entity number, "AppId": app id}.
     */
    public static LinkageFormInfo createLinkageFormInfo(String appId, String entityNumber, String primaryKeyJson, List<String> formNumbers, boolean isEntity) {
        LinkageFormInfo linkageFormInfo = new LinkageFormInfo();
        linkageFormInfo.setFormKey(new JSONObject(true).fluentPut("FormId", entityNumber).fluentPut("AppId", appId).toJSONString());
        linkageFormInfo.setPrimaryKey(primaryKeyJson);
        linkageFormInfo.setFormNumbers(formNumbers);
        linkageFormInfo.setEntity(isEntity);
        return linkageFormInfo;
    }
}
