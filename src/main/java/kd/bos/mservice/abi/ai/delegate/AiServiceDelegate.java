/*
 * Static entry points for AI dashboard operations, all built on a DashboardFileStore. getFileStore
 * resolves the storage directory on each call. previewRegisteredQuery loads a registered query,
 * fills its template and returns the SQL without running it. deleteDashboardsBySessionId removes
 * every dashboard created by a session and logs the count.
 */
package kd.bos.mservice.abi.ai.delegate;

import com.kingdee.abi.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.mservice.abi.ai.rest.dto.dashboard.DashboardFileStore;
import kd.bos.mservice.abi.ai.rest.util.RegisteredQueryExecutor;

/**
 * AI 服务的公共操作。AI 仪表板存放在模块文件目录（系统属性 abi.file.dir，默认临时目录下的 abi）的
 * ai/dashboard 下，每个仪表板一个 JSON 文件（&lt;dashboardId&gt;.json），见 {@link DashboardFileStore}。
 */
public class AiServiceDelegate {

    /**
     * 执行已注册查询时返回的最大行数
     */
    public static final int EXECUTE_REGISTERED_QUERY_MAX_ROWS = 500;

    public static DashboardFileStore getFileStore() {
        // Property is read on every call and a new store is built each time, so a changed
        // abi.file.dir applies to the next call. For example, abi.file.dir=/data/abi gives
        // /data/abi/ai/dashboard.
        String fileDir = System.getProperty("abi.file.dir", new File(System.getProperty("java.io.tmpdir"), "abi").getPath());
        return new DashboardFileStore(new File(fileDir, "ai" + File.separator + "dashboard"));
    }

    /**
     * 生成已注册查询的最终 SQL（不执行）
     */
    public static Map<String, Object> previewRegisteredQuery(String dashboardId, String queryKey, String filters, String linkage)
            throws IOException {
        // prepare loads the dashboard, validates the template and substitutes {{filters}}. Its
        // IllegalArgumentException and DirectSqlValidationException reach the caller unchanged.
        RegisteredQueryExecutor.PreparedQuery prepared =
                RegisteredQueryExecutor.prepare(getFileStore(), dashboardId, queryKey, filters, linkage);
        // LinkedHashMap keeps the response keys in insertion order.
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("dashboardId", dashboardId);
        response.put("queryKey", queryKey);
        response.put("subjectId", prepared.getSubjectId());
        response.put("finalSql", prepared.getFinalSql());
        return response;
    }

    /**
     * 删除会话创建的全部仪表板，返回删除的数量
     */
    public static int deleteDashboardsBySessionId(String sessionId) throws IOException {
        // Yields 0 when the directory is absent or no dashboard carries this sessionId.
        int deleted = getFileStore().deleteBySessionId(sessionId);
        LogUtil.info("deleteDashboardsBySessionId, sessionId: " + sessionId + ", deleted: " + deleted);
        return deleted;
    }
}
