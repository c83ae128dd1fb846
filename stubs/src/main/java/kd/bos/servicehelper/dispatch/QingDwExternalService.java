// Stand-in for the data-centre app's external service: its catalogue tree, built from its catalogue rows (T_DW_CATALOG,
// FPARENTID empty for a root), as {code: 200, data: [{id, name, tableCount, children}]}.
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class QingDwExternalService {
	public static Map<String, Object> loadCatalogTree() {
		Map<String, Map<String, Object>> nodes = new LinkedHashMap<>();
		Map<String, String> parents = new HashMap<>();
		DB.query(DBRoute.of("qing_dw"), "SELECT FID, FPARENTID, FNAME, FTABLECOUNT FROM T_DW_CATALOG ORDER BY FID", null, rs -> {
			while (rs.next()) {
				Map<String, Object> node = new LinkedHashMap<>();
				node.put("id", rs.getString("FID"));
				node.put("name", rs.getString("FNAME"));
				node.put("tableCount", rs.getInt("FTABLECOUNT"));
				node.put("children", new ArrayList<Map<String, Object>>());
				nodes.put(rs.getString("FID"), node);
				parents.put(rs.getString("FID"), rs.getString("FPARENTID"));
			}
			return null;
		});
		List<Map<String, Object>> roots = new ArrayList<>();
		for (Map.Entry<String, Map<String, Object>> node : nodes.entrySet()) {
			Map<String, Object> parent = nodes.get(parents.get(node.getKey()));
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> siblings = parent == null ? roots : (List<Map<String, Object>>) parent.get("children");
			siblings.add(node.getValue());
		}
		Map<String, Object> response = new HashMap<>();
		response.put("code", 200);
		response.put("data", roots);
		return response;
	}
}
