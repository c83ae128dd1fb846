/*
 * Times the stages of one SSE request relative to the moment the object is created. Callers invoke
 * the mark methods as each stage is reached; markEvent also counts adapted events, and
 * markException keeps the last error. emit writes everything as one log line. The fields carry no
 * synchronization.
 */
package kd.bos.mservice.abi.ai.harness;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.util.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次 SSE 请求的观测：记录各阶段距请求进入的毫秒数、适配的事件数和异常，结束时输出一行日志
 */
public class SseObservation {

    private final String sessionId;

    /**
     * The clock starts at construction, so every mark is the elapsed time since create.
     */
    private final long start = System.currentTimeMillis();

    /**
     * LinkedHashMap keeps the order in which stages were first marked. Marking the same stage
     * again overwrites its time but keeps its position.
     */
    private final Map<String, Long> marks = new LinkedHashMap<>();

    private int events;

    private String exception;

    private SseObservation(String sessionId) {
        this.sessionId = sessionId;
    }

    public static SseObservation create(JSONObject params) {
        return new SseObservation(params.getString("sessionId"));
    }

    public void markRequestIn() {
        mark("requestIn");
    }

    public void markBeforeListStream() {
        mark("beforeListStream");
    }

    public void markAfterListStream() {
        mark("afterListStream");
    }

    public void markBeforePrompt() {
        mark("beforePrompt");
    }

    public void markAfterPrompt() {
        mark("afterPrompt");
    }

    /**
     * 记录一个已适配的事件，首个事件记下时间
     */
    public void markEvent() {
        // Post-increment: only the call that sees 0, the first one, records firstEvent; later
        // calls only count.
        if (events++ == 0) {
            mark("firstEvent");
        }
    }

    public void markException(Exception e) {
        // Overwrites any earlier value, so only the last exception appears in the log.
        exception = e.getClass().getSimpleName() + ": " + e.getMessage();
    }

    public void markFinish() {
        mark("finish");
    }

    public void markCloseDone() {
        mark("closeDone");
    }

    public void emit() {
        LogUtil.info("ABI SSE observation, sessionId: " + sessionId + ", marks(ms): " + marks + ", events: " + events
                + (exception == null ? "" : ", exception: " + exception));
    }

    private void mark(String name) {
        // For example, created at 1000 ms and marked at 1250 ms gives 250.
        marks.put(name, System.currentTimeMillis() - start);
    }
}
