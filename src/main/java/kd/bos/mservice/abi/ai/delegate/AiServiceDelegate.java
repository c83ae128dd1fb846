package kd.bos.mservice.abi.ai.delegate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * AI 服务的公共操作。AI 仪表板存放在模块文件目录（系统属性 abi.file.dir，默认临时目录下的 abi）的
 * ai/dashboard 下，每个仪表板一个 JSON 文件（&lt;dashboardId&gt;.json），其中 sessionId 为创建它的会话。
 */
public class AiServiceDelegate {

    /**
     * 删除会话创建的全部仪表板，返回删除的数量
     */
    public static int deleteDashboardsBySessionId(String sessionId) throws IOException {
        File[] files = getDashboardDir().listFiles((dir, name) -> name.endsWith(".json"));
        int deleted = 0;
        for (File file : files == null ? new File[0] : files) {
            JSONObject dashboard = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (sessionId != null && sessionId.equals(dashboard.getString("sessionId"))) {
                Files.delete(file.toPath());
                deleted++;
            }
        }
        LogUtil.info("deleteDashboardsBySessionId, sessionId: " + sessionId + ", deleted: " + deleted);
        return deleted;
    }

    private static File getDashboardDir() {
        String fileDir = System.getProperty("abi.file.dir", new File(System.getProperty("java.io.tmpdir"), "abi").getPath());
        return new File(fileDir, "ai" + File.separator + "dashboard");
    }
}
