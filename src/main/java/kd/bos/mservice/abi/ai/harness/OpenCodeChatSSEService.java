/*
 * Serves one chat request as an SSE stream, relaying events from an OpenCode server to the ABI
 * iterator. run parses the JSON params, rejects a missing sessionId, runs the adapter's precheck,
 * and then opens an event stream for the session's directory. consumeEventStream forwards each
 * adapted event and submits the prompt (or a question reply) once, after the stream reports a
 * server connection. The loop ends when the adapter signals a stop, when the client write fails,
 * or when a newer connection for the same session takes over. A per-session version counter in the
 * global session detects that takeover, and an observation records timings for each phase.
 */
package kd.bos.mservice.abi.ai.harness;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.ai.harness.constant.OpenCodeProperties;
import com.kingdee.abi.ai.harness.opencode.OpenCodeClientFactory;
import com.kingdee.abi.ai.harness.opencode.OpenCodeDirectoryResolver;
import com.kingdee.abi.ai.harness.opencode.sdk.OpenCodeClient;
import com.kingdee.abi.ai.harness.opencode.sdk.http.SseEventStream;
import com.kingdee.abi.ai.harness.opencode.sdk.model.question.QuestionReplyParams;
import com.kingdee.abi.ai.harness.opencode.sdk.model.session.SessionPromptParams;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.session.IGlobalSession;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.common.systemvar.SystemVarType;
import com.kingdee.abi.util.CloseUtil;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.mservice.abi.ai.common.sse.ABISSEIterator;
import kd.bos.mservice.abi.ai.common.sse.AbstractABISSEService;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * OpenCode Server SSE 模式聊天对话接口
 *
 * 直接消费 OpenCode event/listStreaming 的事件，适配后写入 ABI SSE iterator。
 */
public class OpenCodeChatSSEService extends AbstractABISSEService {

    /**
     * OpenCode SSE 默认超时时间（毫秒），30 分钟
     */
    private static final int OPENCODE_SSE_TIMEOUT = 1800000;

    /**
     * Prefixed to the sessionId to form the global-session key that holds the connection version
     * counter.
     */
    private static final String SSE_CONN_VERSION_KEY_PREFIX = "abi:opencode:sse:conn:ver:";
    /** 连接版本号 key 的过期时间（分钟） */
    private static final int SSE_CONN_TTL_MINUTES = 30;

    /**
     * The early returns also pass through finally, so the observation is always finished and
     * emitted, and the close step runs even when no stream was opened.
     */
    @Override
    protected void run(String params, ABISSEIterator iterator) {
        LogUtil.info("OpenCodeChatSSEService start, params: " + params);
        JSONObject jsonParams = parseParams(params);
        // Created before the try so that the catch and finally blocks can always record on it.
        SseObservation observation = SseObservation.create(jsonParams);
        observation.markRequestIn();
        OpenCodeClient client = OpenCodeClientFactory.getClient();
        AbiSSEAdapter adapter = new AbiSSEAdapter(jsonParams, client);
        adapter.setObservation(observation);
        String sessionId = adapter.getSessionId();
        SseEventStream eventStream = null;

        try {
            if (sessionId == null || sessionId.isEmpty()) {
                iterator.put(adapter.adaptResponse("sessionId is required").toJSONString());
                iterator.finish();
                return;
            }
            JSONObject checkResp = adapter.precheck();
            if (checkResp != null) {
                iterator.put(checkResp.toJSONString());
                // A precheck failure sends its message followed by a session-idle response, and
                // then ends without contacting the event stream.
                iterator.put(adapter.adaptSessionIdleResponse().toJSONString());
                iterator.finish();
                return;
            }
            String directory = OpenCodeDirectoryResolver.resolve(sessionId);

            observation.markBeforeListStream();
            // The stream is opened before any prompt is sent; the prompt goes out only after this
            // stream reports a server connection.
            eventStream = client.event().listStreaming(directory);
            observation.markAfterListStream();

            consumeEventStream(eventStream, client, adapter, iterator, directory, observation);
            iterator.finish();
        } catch (Exception e) {
            LogUtil.error("OpenCodeChatSSEService error", e);
            observation.markException(e);
            // Sending the error can itself fail, for example when the client is gone, so it is
            // guarded separately and finish is still called.
            try {
                iterator.put(adapter.adaptResponse("OpenCode service error: " + e.getMessage()).toJSONString());
            } catch (Exception putEx) {
                LogUtil.error("Failed to send error message", putEx);
            }
            iterator.finish();
        } finally {
            observation.markFinish();
            // eventStream is still null on the early-return paths and when listStreaming throws.
            CloseUtil.close(new Closeable[]{eventStream});
            observation.markCloseDone();
            observation.emit();
        }
        LogUtil.info("OpenCodeChatSSEService end, sessionId: " + sessionId);
    }

    /**
     * Input that fails to parse, or parses to null, yields an empty object, so later lookups run
     * against an empty JSON object instead of null.
     */
    private JSONObject parseParams(String params) {
        try {
            JSONObject result = JSONObject.parseObject(params);
            return result != null ? result : new JSONObject();
        } catch (Exception e) {
            LogUtil.error("OpenCodeChatSSEService parse params error", e);
            return new JSONObject();
        }
    }

    /**
     * With no message, a pending question is answered: rejected takes precedence over answers, and
     * if neither is present nothing is sent. With a message, the text is sent as a prompt together
     * with the built system prompt.
     */
    private void submitPromptAsync(OpenCodeClient client, AbiSSEAdapter adapter, String directory) {
        String message = adapter.getMessage();
        if (StringUtils.isEmpty(message)) {
            // 没有消息时，回复或拒绝待回答的问题
            JSONObject repledQuestion = adapter.getRepledQuestion();
            if (repledQuestion.getBooleanValue("rejected")) {
                client.question().reject(repledQuestion.getString("questionId"), directory);
            } else if (repledQuestion.containsKey("answers")) {
                List<List<String>> answers = (List<List<String>>) repledQuestion.getObject("answers", List.class);
                QuestionReplyParams params = QuestionReplyParams.builder()
                        .answers(answers)
                        .directory(directory)
                        .build();
                client.question().reply(repledQuestion.getString("questionId"), params);
            }
            return;
        }
        String system = getSystemPrompt(adapter);
        // 如果有报告分析的补丁信息，添加到消息中
        JSONArray reportPatch = adapter.getReportPatch();
        if (CollectionUtils.isNotEmpty(reportPatch)) {
            // The patch array is appended to the user text in its JSON string form, and the system
            // prompt gains instructions on how to apply it.
            message += "\nReport patch:\n" + reportPatch;
            system += "You must modify the report file according to the information in the report patch, the following are the purposes of the fields in the patch:\n" +
                    "- `target`: The target html element that needs to be modified, you can only modify the content within the target\n" +
                    "- `actions`: Actions to be applied to the target element, such as content style and layout\n" +
                    "\n" +
                    "-  Use the `edit` tool to modify the analysis report\n" +
                    "\n";
        }

        List<Map<String, Object>> parts = new ArrayList<>();
        Map<String, Object> textPart = new HashMap<>();
        textPart.put("type", "text");
        textPart.put("text", message);
        parts.add(textPart);
        SessionPromptParams promptParams = SessionPromptParams.builder()
                .parts(parts)
                .system(system)
                .directory(directory)
                .build();
        LogUtil.info("submit prompt async: " + message);
        // Returns without waiting; the model's output arrives as events on the stream that the
        // caller is already consuming.
        client.session().promptAsync(adapter.getSessionId(), promptParams);
    }

    /**
     * SSE 模式：直接消费事件流，调用 ABI iterator 写响应。
     *
     * 收到服务端连接事件后提交一次 prompt；写入 iterator 失败（客户端断开）时停止消费。
     */
    private void consumeEventStream(SseEventStream eventStream, OpenCodeClient client, AbiSSEAdapter adapter,
                                    ABISSEIterator iterator, String directory, SseObservation observation) {
        // 获取当前连接版本号，用于检测重复连接
        long connVersion = registerConnection(adapter.getSessionId());
        boolean promptSubmitted = false;
        while (eventStream.hasNext()) {
            SseEventStream.SseEvent event = eventStream.next();
            if (event == null) {
                continue;
            }
            JSONObject adaptedMessage = adapter.adaptResponse(event);
            // 仅在心跳事件时检查是否已被同 session 的新连接取代
            if (adapter.isHeartbeat(adaptedMessage) && isConnectionSuperseded(adapter.getSessionId(), connVersion)) {
                LogUtil.info("ABI SSE SSE connection superseded (version=" + connVersion
                        + "), exiting. sessionId: " + adapter.getSessionId());
                break;
            }
            // A failed write is treated as a client disconnect, so events stop being read for a
            // client that is no longer listening.
            if (!put(iterator, adaptedMessage)) {
                LogUtil.info("ABI SSE client disconnected, stop OpenCode event stream, sessionId: " + adapter.getSessionId());
                break;
            }
            // The flag limits submission to one per connection, even if more than one connected
            // event arrives.
            if (!promptSubmitted && adapter.isServerConnected(adaptedMessage)) {
                observation.markBeforePrompt();
                submitPromptAsync(client, adapter, directory);
                observation.markAfterPrompt();
                promptSubmitted = true;
            }
            // The stop check runs after the write, so the final event is still delivered to the
            // client.
            if (adapter.shouldStopSSE(adaptedMessage)) {
                LogUtil.info("stop event stream: " + adaptedMessage);
                break;
            }
        }
    }

    /**
     * Returns false instead of throwing, so the caller can end the loop cleanly.
     */
    private boolean put(ABISSEIterator iterator, JSONObject adaptedMessage) {
        try {
            iterator.put(adaptedMessage.toJSONString());
            return true;
        } catch (Exception e) {
            LogUtil.error("Failed to send ABI SSE message", e);
            return false;
        }
    }

    /**
     * Fills the template with session, subject and user values, then puts any extra system text
     * ahead of it, separated by a blank line.
     */
    private String getSystemPrompt(AbiSSEAdapter adapter) {
        String extraSystem = adapter.getExtraSystem();

        String template = "You may need the following information when calling tools:\n" +
                "\n" +
                "Global information:\n" +
                "- Current chat session ID: %s\n" +
                "- User selected subject ID: %s\n" +
                "\n" +
                "User information:\n" +
                "- Identity tag: %s\n" +
                "- ID: %s\n" +
                "- Name: %s\n" +
                "- Organization ID: %s\n" +
                "- Organization name: %s\n" +
                "- Department ID: %s\n" +
                "\n";
        UserContext context = UserContext.getCurrent();
        // The eight arguments must stay in the same order as the %s placeholders: session,
        // subject, identity tag, user ID, name, org ID, org name, department IDs.
        String systemPrompt = String.format(template, adapter.getSessionId(), adapter.getSubjectId(),
                getUserIdentityTag(),
                context.getUserId(),
                context.getSystemVarStringValue(SystemVarType.USER_NAME),
                context.getSystemVarStringValue(SystemVarType.ORG_ID),
                context.getSystemVarStringValue(SystemVarType.ORG_NAME),
                context.getSystemVarStringValue(SystemVarType.DEPARTMENT_IDS));
        if (StringUtils.isNotEmpty(extraSystem)) {
            systemPrompt = extraSystem + "\n\n" + systemPrompt;
        }
        return systemPrompt;
    }

    /**
     * Picks the user key in this order: the phone number, else "u:" plus the name, else "e:" plus
     * the email. Example: with an empty phone and the name "n1", the key becomes "u:n1". The tag
     * joins tenantId with the encoded account and user keys using "/". If no key can be found, or
     * any step throws, the result is "unknown".
     */
    private String getUserIdentityTag() {
        try {
            RequestContext requestContext = RequestContext.get();
            Map<String, Object> userInfo = UserServiceHelper.getUserInfoByID(requestContext.getCurrUserId());
            String tenantId = requestContext.getTenantId();
            String accountId = requestContext.getAccountId();
            String phone = (String) userInfo.get("phone");
            String name = (String) userInfo.get("name");
            String email = (String) userInfo.get("email");
            String user = StringUtils.isNotEmpty(phone) ? phone : (StringUtils.isNotEmpty(name) ? ("u:" + name) :
                    (StringUtils.isNotEmpty(email) ? ("e:" + email) : null));
            if (user == null) {
                return "unknown";
            }
            String key = (String) OpenCodeProperties.SHIFT_KEY.getTenantProperty();
            return StringUtils.join(new String[]{tenantId, CompactCodec.encode(key, accountId), CompactCodec.encode(key, user)}, "/");
        } catch (Exception e) {
            LogUtil.error("get user identity tag error", e);
            return "unknown";
        }
    }

    /**
     * 注册新连接并返回版本号。新版本号 > 旧版本号时，旧连接感知到后退出，
     * 避免同一 sessionId 同时占用两条 OpenCode SSE 长连接。
     */
    private long registerConnection(String sessionId) {
        IGlobalSession globalSession = SessionUtil.getGlobalSessionImpl();
        String key = SSE_CONN_VERSION_KEY_PREFIX + sessionId;
        // incrBy yields a larger number for each new connection on the session, which is what the
        // superseded check compares against.
        long version = globalSession.incrBy(key, 1);
        // The TTL is refreshed on each registration; 30 minutes matches the default SSE timeout of
        // 1800000 ms. Once the key expires, the check finds no value and treats the connection as
        // current.
        globalSession.expireAfter(key, SSE_CONN_TTL_MINUTES, TimeUnit.MINUTES);
        return version;
    }

    /**
     * 检查当前连接是否被更新的连接取代：当前版本号 current > myVersion 时返回 true。
     * key 不存在或检查出错时视为未被取代。
     */
    private boolean isConnectionSuperseded(String sessionId, long myVersion) {
        try {
            IGlobalSession globalSession = SessionUtil.getGlobalSessionImpl();
            String key = SSE_CONN_VERSION_KEY_PREFIX + sessionId;
            // The counter is read back as a string and parsed, and a missing key counts as not
            // superseded.
            String current = globalSession.get(key);
            if (current == null) {
                return false;
            }
            return Long.parseLong(current) > myVersion;
        } catch (Exception e) {
            LogUtil.error("Failed to check SSE connection version, sessionId: " + sessionId, e);
            return false;
        }
    }

    /**
     * Reads the timeout in milliseconds from the abi.opencode.sse.timeout system property; an
     * unset, empty or non-integer value falls back to 1800000 (30 minutes).
     */
    @Override
    protected int getSSETimeout() {
        String timeout = System.getProperty("abi.opencode.sse.timeout");
        if (timeout != null && !timeout.isEmpty()) {
            try {
                return Integer.parseInt(timeout);
            } catch (NumberFormatException e) {
                return OPENCODE_SSE_TIMEOUT;
            }
        }
        return OPENCODE_SSE_TIMEOUT;
    }
}
