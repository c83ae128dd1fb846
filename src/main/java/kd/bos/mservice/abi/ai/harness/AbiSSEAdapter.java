/*
 * Bridges one front-end chat request and the OpenCode event stream. The getters read the request's
 * JSON parameters. precheck rejects a request before any prompt is sent. adaptResponse(SseEvent)
 * maps each raw OpenCode event to a front-end message that always starts with type and sessionId.
 * shouldStopSSE then decides from the mapped message whether the stream ends. An optional
 * SseObservation, when set, counts each adapted event.
 */
package kd.bos.mservice.abi.ai.harness;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.ai.harness.opencode.sdk.OpenCodeClient;
import com.kingdee.abi.ai.harness.opencode.sdk.http.SseEventStream;
import com.kingdee.abi.util.StringUtils;

/**
 * ABI SSE 适配器：读取前端请求参数（sessionId、message、subjectId、repliedQuestion、reportPatch、extraSystem），
 * 并把 OpenCode 事件（{"type": ..., "properties": {...}}）转换为前端消息（{"type": ..., "sessionId": ..., ...}）：
 * connected、heartbeat、text、question、permission、idle、error，其余事件保留原类型并带上 data。
 */
public class AbiSSEAdapter {

    /**
     * Type names sent to the front end. isHeartbeat, isServerConnected and shouldStopSSE compare
     * the mapped messages against these.
     */
    private static final String TYPE_CONNECTED = "connected";
    private static final String TYPE_HEARTBEAT = "heartbeat";
    private static final String TYPE_TEXT = "text";
    private static final String TYPE_QUESTION = "question";
    private static final String TYPE_PERMISSION = "permission";
    private static final String TYPE_IDLE = "idle";
    private static final String TYPE_ERROR = "error";

    private final JSONObject params;

    private final OpenCodeClient client;

    /**
     * Optional; it stays null unless setObservation is called, and adaptResponse then skips
     * counting.
     */
    private SseObservation observation;

    public AbiSSEAdapter(JSONObject params, OpenCodeClient client) {
        this.params = params;
        this.client = client;
    }

    public void setObservation(SseObservation observation) {
        this.observation = observation;
    }

    public String getSessionId() {
        return params.getString("sessionId");
    }

    public String getSubjectId() {
        return params.getString("subjectId");
    }

    public String getMessage() {
        return params.getString("message");
    }

    public String getExtraSystem() {
        return params.getString("extraSystem");
    }

    /**
     * 回复的问题：questionId 以及 answers（每个问题一组答案）或 rejected；没有时为空对象
     */
    public JSONObject getRepledQuestion() {
        // Returns an empty object rather than null, so callers can call getString on it directly.
        JSONObject question = params.getJSONObject("repliedQuestion");
        return question != null ? question : new JSONObject();
    }

    public JSONArray getReportPatch() {
        return params.getJSONArray("reportPatch");
    }

    /**
     * 请求前校验：既没有消息也没有要回复的问题，或会话不存在时返回错误消息；通过返回 null
     */
    public JSONObject precheck() {
        // Passes when either input is present. For example, an empty message with repliedQuestion
        // {"questionId":"q1"} passes. This cheap parameter check runs before the session lookup,
        // so no client call is made when both inputs are missing.
        if (StringUtils.isEmpty(getMessage()) && StringUtils.isEmpty(getRepledQuestion().getString("questionId"))) {
            return adaptResponse("message or repliedQuestion is required");
        }
        if (client.session().get(getSessionId()) == null) {
            return adaptResponse("session not found: " + getSessionId());
        }
        return null;
    }

    /**
     * 错误消息
     */
    public JSONObject adaptResponse(String message) {
        // The error type makes shouldStopSSE end the stream, so any message built here is the last
        // one sent.
        JSONObject response = response(TYPE_ERROR);
        response.put("message", message);
        return response;
    }

    public JSONObject adaptResponse(SseEventStream.SseEvent event) {
        // Counted before the data is parsed, so the tally includes heartbeats and events whose
        // data then fails to parse.
        if (observation != null) {
            observation.markEvent();
        }
        JSONObject data = JSON.parseObject(event.getData());
        // Missing properties become an empty object, so the branches below and the default data
        // field never get a null properties object.
        JSONObject properties = data.getJSONObject("properties") != null ? data.getJSONObject("properties") : new JSONObject();
        String type = data.getString("type");
        JSONObject response;
        switch (type) {
            case "server.connected":
                return response(TYPE_CONNECTED);
            case "server.heartbeat":
                return response(TYPE_HEARTBEAT);
            case "message.part.updated":
                JSONObject part = properties.getJSONObject("part");
                response = response(TYPE_TEXT);
                // Text events carry the part's messageID and text, so the front end can group text
                // updates by message.
                response.put("messageId", part.getString("messageID"));
                response.put("text", part.getString("text"));
                return response;
            case "question.asked":
                response = response(TYPE_QUESTION);
                response.put("questionId", properties.getString("id"));
                response.put("questions", properties.getJSONArray("questions"));
                return response;
            case "permission.asked":
                response = response(TYPE_PERMISSION);
                response.put("permissionId", properties.getString("id"));
                response.put("permission", properties.getString("permission"));
                response.put("patterns", properties.getJSONArray("patterns"));
                return response;
            case "session.idle":
                return adaptSessionIdleResponse();
            case "session.error":
                JSONObject error = properties.getJSONObject("error");
                // Session errors become ordinary error messages. When properties.error is absent,
                // the fixed text "OpenCode session error" is used.
                return adaptResponse(error != null ? error.getString("message") : "OpenCode session error");
            default:
                // Any other OpenCode type, for example session.updated, keeps its original name
                // and carries the whole properties object as data.
                response = response(type);
                response.put("data", properties);
                return response;
        }
    }

    public JSONObject adaptSessionIdleResponse() {
        return response(TYPE_IDLE);
    }

    public boolean isHeartbeat(JSONObject message) {
        return TYPE_HEARTBEAT.equals(message.getString("type"));
    }

    public boolean isServerConnected(JSONObject message) {
        return TYPE_CONNECTED.equals(message.getString("type"));
    }

    /**
     * 会话空闲或出错时结束；提出问题或申请权限时也结束，用户的回复随下一次请求到来
     */
    public boolean shouldStopSSE(JSONObject message) {
        String type = message.getString("type");
        // connected, heartbeat, text and passed-through types keep the stream open; only these
        // four types close it.
        return TYPE_IDLE.equals(type) || TYPE_ERROR.equals(type) || TYPE_QUESTION.equals(type) || TYPE_PERMISSION.equals(type);
    }

    private JSONObject response(String type) {
        // Ordered JSONObject, so type and sessionId come first and fields added later follow in
        // insertion order.
        JSONObject response = new JSONObject(true);
        response.put("type", type);
        response.put("sessionId", getSessionId());
        return response;
    }
}
