/*
 * Finds the form layouts of entities in the metadata database and builds the LinkageFormInfo that
 * describes opening an entity's form. It covers a given entity and the bill behind a list page.
 * getLayoutInfoMap supplies the layout numbers, and createLinkageFormInfo packs them with the JSON
 * form key and primary key.
 */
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
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;

/**
 * 联查表单：实体的表单布局（T_META_FORMLAYOUT），以及联查到实体表单的信息
 */
public class LinkageFormInfoHelper {
    /**
     * Entity number to the numbers of its form layouts; entities without layouts are not in the map.
     */
    public static Map<String, List<String>> getLayoutInfoMap(Set<String> entityNumbers) {
        Map<String, List<String>> layoutInfoMap = new HashMap<>();
        // An empty set returns at once, because an empty IN () list would not be valid SQL.
        if (entityNumbers.isEmpty()) {
            return layoutInfoMap;
        }
        // One placeholder per entity; for example, three entities give "?,?,?".
        String marks = String.join(",", Collections.nCopies(entityNumbers.size(), "?"));
        // Ordering by FNUMBER keeps each entity's layout list sorted by layout number.
        String sql = "SELECT FENTITYNUMBER, FNUMBER FROM T_META_FORMLAYOUT WHERE FENTITYNUMBER IN (" + marks + ") ORDER BY FNUMBER";
        return DB.query(DBRoute.meta, sql, entityNumbers.toArray(), (ResultSet rs) -> {
            while (rs.next()) {
                // Groups rows by entity number and creates a list the first time an entity is
                // seen.
                layoutInfoMap.computeIfAbsent(rs.getString(1), key -> new ArrayList<>()).add(rs.getString(2));
            }
            return layoutInfoMap;
        });
    }

    /**
     * 按表单布局表（SQL）查实体的联查表单，主键信息为表单名称；实体没有表单布局时为null
     */
    public static LinkageFormInfo createLinkageFormInfoBySql(String appId, String entityNumber, String formName, boolean isEntity) {
        // A single-entity lookup; the map has no key for an entity without layouts, which gives
        // null here.
        List<String> formNumbers = getLayoutInfoMap(Collections.singleton(entityNumber)).get(entityNumber);
        if (formNumbers == null) {
            return null;
        }
        return createLinkageFormInfo(appId, entityNumber, primaryKeyJson(formName), formNumbers, isEntity);
    }

    /**
     * 动态表单（列表页面）联查其单据的表单
     */
    public static List<LinkageFormInfo> createLinkageInfoForDynamicForm(String appId, String pageId, String ctrKey) {
        List<LinkageFormInfo> linkageFormInfos = new ArrayList<>();
        // The view is taken from the current session by page id, without its plugins.
        IFormView view = SessionManager.getCurrent().getViewNoPlugin(pageId);
        // Any view that is not a list view yields an empty list.
        if (view instanceof ListView) {
            String billFormId = ((ListView) view).getBillFormId();
            // The bill form id serves as both the entity number and the form name, and the result
            // is marked as not an entity.
            LinkageFormInfo linkageFormInfo = createLinkageFormInfoBySql(appId, billFormId, billFormId, false);
            if (linkageFormInfo != null) {
                linkageFormInfos.add(linkageFormInfo);
            }
        }
        return linkageFormInfos;
    }

    private static String primaryKeyJson(String formName) {
        // The ordered JSONObject keeps the key order, giving for example
        // {"PrimaryKeyHead":"x","FormName":"x"} for form name "x".
        return new JSONObject(true).fluentPut("PrimaryKeyHead", formName).fluentPut("FormName", formName).toJSONString();
    }

    /**
     * The form key is {"FormId": entity number, "AppId": app id}.
     */
    public static LinkageFormInfo createLinkageFormInfo(String appId, String entityNumber, String primaryKeyJson, List<String> formNumbers, boolean isEntity) {
        LinkageFormInfo linkageFormInfo = new LinkageFormInfo();
        // The ordered JSONObject keeps FormId before AppId in the serialized string.
        linkageFormInfo.setFormKey(new JSONObject(true).fluentPut("FormId", entityNumber).fluentPut("AppId", appId).toJSONString());
        linkageFormInfo.setPrimaryKey(primaryKeyJson);
        // The list is stored as given, and it may be the list held in the map getLayoutInfoMap
        // built.
        linkageFormInfo.setFormNumbers(formNumbers);
        linkageFormInfo.setEntity(isEntity);
        return linkageFormInfo;
    }
}
