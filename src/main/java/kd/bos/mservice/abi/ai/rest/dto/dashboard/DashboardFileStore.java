/*
 * Persists AI dashboards as one UTF-8 JSON file each under a fixed directory. Every public method
 * that touches files is synchronized on the store instance, and each update is a full
 * read-modify-write of one file. file() admits only IDs made of word characters and hyphens; for
 * other IDs, exists reports false and load returns null. createDashboard writes an empty ordered
 * queries map. saveQueries then adds, replaces or merges entries, and deleteBySessionId removes
 * files by their stored sessionId.
 */
package kd.bos.mservice.abi.ai.rest.dto.dashboard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * AI 仪表板及其查询模板的文件存储。每个仪表板一个 JSON 文件（&lt;目录&gt;/&lt;dashboardId&gt;.json）：
 * dashboardId、subjectId、sessionId（创建它的会话）、name，以及按 queryKey 存放的 queries
 * （queryType、sqlTemplate、filterParams、linkageDimensions）。
 */
public class DashboardFileStore {

    /**
     * Root directory for dashboard files; it need not exist until the first write creates it.
     */
    private final File dir;

    public DashboardFileStore(File dir) {
        this.dir = dir;
    }

    /**
     * 新建仪表板，返回其 ID
     */
    public synchronized String createDashboard(String subjectId, String sessionId, String name) throws IOException {
        // A UUID without hyphens is 32 hex characters, so it always passes the pattern check in
        // file().
        String dashboardId = UUID.randomUUID().toString().replace("-", "");
        JSONObject dashboard = new JSONObject(true);
        dashboard.put("dashboardId", dashboardId);
        dashboard.put("subjectId", subjectId);
        dashboard.put("sessionId", sessionId);
        dashboard.put("name", name);
        // Ordered map, so queries keep the order in which they were registered.
        dashboard.put("queries", new JSONObject(true));
        write(dashboardId, dashboard);
        return dashboardId;
    }

    public boolean exists(String dashboardId) {
        // Also false for IDs that fail the pattern check in file().
        return file(dashboardId) != null && file(dashboardId).isFile();
    }

    /**
     * 读取仪表板，不存在时返回 null
     */
    public synchronized JSONObject load(String dashboardId) throws IOException {
        if (!exists(dashboardId)) {
            return null;
        }
        // OrderedField keeps key order on reading, so a later write preserves the stored order of
        // queries and their fields.
        return JSON.parseObject(new String(Files.readAllBytes(file(dashboardId).toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
    }

    /**
     * 保存查询：按 queryKey 新增或替换；patchMode 为 mergeFilterParams 时只把筛选参数合并进已有查询
     */
    public synchronized void saveQueries(String dashboardId, List<Map<String, Object>> queries) throws IOException {
        JSONObject dashboard = load(dashboardId);
        if (dashboard == null) {
            throw new IllegalArgumentException("dashboardId不存在: " + dashboardId);
        }
        // The queries map is modified in place inside the loaded dashboard, then saved by the
        // single write at the end.
        JSONObject stored = dashboard.getJSONObject("queries");
        for (Map<String, Object> query : queries) {
            String queryKey = (String) query.get("queryKey");
            // Merge mode touches only filterParams of an entry that already exists; queryType,
            // sqlTemplate and linkageDimensions stay as stored.
            if ("mergeFilterParams".equals(query.get("patchMode"))) {
                JSONObject existing = stored.getJSONObject(queryKey);
                if (existing == null) {
                    throw new IllegalArgumentException("queryKey不存在: " + queryKey);
                }
                JSONObject filterParams = existing.getJSONObject("filterParams");
                if (filterParams == null) {
                    filterParams = new JSONObject(true);
                    existing.put("filterParams", filterParams);
                }
                if (query.get("filterParams") != null) {
                    // Same-named filters are overwritten and others kept. For example, stored
                    // {"region":"t.region"} merged with {"month":"t.month"} gives both entries.
                    filterParams.putAll((Map<String, Object>) query.get("filterParams"));
                }
            } else {
                // Replace mode stores the whole entry anew, so fields not sent this time, such as
                // an earlier filterParams, are dropped.
                JSONObject entry = new JSONObject(true);
                entry.putAll(query);
                // patchMode is an instruction for this call only, so it is never stored.
                entry.remove("patchMode");
                stored.put(queryKey, entry);
            }
        }
        // Written only after every entry succeeds; if one entry throws, earlier entries of the
        // same batch are not saved.
        write(dashboardId, dashboard);
    }

    /**
     * 删除会话创建的全部仪表板，返回删除的数量
     */
    public synchronized int deleteBySessionId(String sessionId) throws IOException {
        // listFiles returns null when the directory does not exist, which the loop treats as no
        // files.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        int deleted = 0;
        for (File file : files == null ? new File[0] : files) {
            JSONObject dashboard = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            // A null sessionId matches nothing, so it deletes no file.
            if (sessionId != null && sessionId.equals(dashboard.getString("sessionId"))) {
                Files.delete(file.toPath());
                deleted++;
            }
        }
        return deleted;
    }

    private void write(String dashboardId, JSONObject dashboard) throws IOException {
        // Creates the directory on first write, so a store can start on a directory that does not
        // exist yet.
        Files.createDirectories(dir.toPath());
        Files.write(file(dashboardId).toPath(), dashboard.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 仪表板文件；ID 只能由字母、数字、下划线和短横线组成，否则返回 null
     */
    private File file(String dashboardId) {
        // For example, "a1_b-2" maps to a1_b-2.json, while "../x" gives null because of the dot
        // and slash.
        return dashboardId != null && dashboardId.matches("[\\w-]+") ? new File(dir, dashboardId + ".json") : null;
    }
}
