/*
 * Builds the usable-entity tree in a single meta-database query and returns it as a JSON string,
 * though the return type is Object. Rows are sorted by cloud, app and entity number. Each entity
 * is appended in order under its app, and each app and cloud node is created the first time its ID
 * appears.
 */
package kd.bos.mservice.abi.data.extend.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.context.UserContext;

import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 可用业务实体：已启用应用的主实体（不含分录），按云、应用组成树，JSON为[{id,name,children}]
 */
public class EntityFilterExtendUtil {
    public static Object getUsableEntitiesJsonStr(UserContext userContext) {
        String sql = "SELECT C.FID, C.FNAME, A.FID, A.FNAME, E.FNUMBER, E.FNAME FROM T_META_ENTITY E"
                + " JOIN T_META_BIZAPP A ON A.FID = E.FAPPID JOIN T_META_BIZCLOUD C ON C.FID = A.FCLOUDID"
                + " WHERE E.FPARENTNUMBER IS NULL AND A.FENABLE = '1' ORDER BY C.FNUMBER, A.FNUMBER, E.FNUMBER";
        return DB.query(DBRoute.meta, sql, null, (ResultSet rs) -> {
            JSONArray clouds = new JSONArray();
            // Remembers created cloud and app nodes by ID so each is made once; the output order
            // comes from the JSON arrays, not from this map.
            Map<String, JSONObject> nodes = new LinkedHashMap<>();
            while (rs.next()) {
                JSONObject cloud = nodes.get(rs.getString(1));
                if (cloud == null) {
                    cloud = node(rs.getString(1), rs.getString(2));
                    nodes.put(rs.getString(1), cloud);
                    clouds.add(cloud);
                }
                JSONObject app = nodes.get(rs.getString(3));
                if (app == null) {
                    app = node(rs.getString(3), rs.getString(4));
                    nodes.put(rs.getString(3), app);
                    cloud.getJSONArray("children").add(app);
                }
                // Entities are leaves and get no children array.
                app.getJSONArray("children").add(new JSONObject(true).fluentPut("id", rs.getString(5)).fluentPut("name", rs.getString(6)));
            }
            return clouds.toJSONString();
        });
    }

    private static JSONObject node(String id, String name) {
        // JSONObject(true) keeps key order, so id, name and children are written in that order.
        return new JSONObject(true).fluentPut("id", id).fluentPut("name", name).fluentPut("children", new JSONArray());
    }
}
