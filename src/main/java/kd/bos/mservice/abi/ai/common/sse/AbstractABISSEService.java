/*
 * Turns one SSE request into a background worker plus an iterator. service builds the iterator
 * with the subclass's timeout, starts a daemon thread that runs the subclass under the caller's
 * user context, and returns the iterator at once. The worker writes events with put. Its finally
 * block always calls finish, so the consumer ends promptly.
 */
package kd.bos.mservice.abi.ai.common.sse;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.util.LogUtil;

import java.util.Iterator;

import kd.bos.mservice.abishared.common.context.IntegratedUserContext;

/**
 * ABI SSE 服务基类：平台的 SSE 入口调用 service，服务在独立线程中以当前请求的用户执行 run，
 * 事件经 ABISSEIterator 逐个交给平台推送，直到服务结束或超时。
 */
public abstract class AbstractABISSEService {

    public Iterator<String> service(String params) {
        ABISSEIterator iterator = new ABISSEIterator(getSSETimeout());
        // Created on the request thread before the worker starts, then installed on the worker, so
        // run executes as the calling user.
        UserContext userContext = new IntegratedUserContext();
        Thread worker = new Thread(() -> {
            UserContext.setCurrent(userContext);
            try {
                run(params, iterator);
            } catch (RuntimeException e) {
                LogUtil.error("ABI SSE service failed", e);
            } finally {
                // In finally, so the end marker is queued even when run throws. The consumer then
                // stops at once instead of waiting out the full timeout.
                iterator.finish();
                UserContext.setCurrent(null);
            }
        }, "abi-sse-" + getClass().getSimpleName());
        // Daemon, so a worker stuck in run cannot keep the JVM alive.
        worker.setDaemon(true);
        worker.start();
        return iterator;
    }

    /**
     * 处理一次 SSE 请求，事件写入 iterator
     */
    protected abstract void run(String params, ABISSEIterator iterator);

    /**
     * 等待下一个事件的最长时间（毫秒）
     */
    protected abstract int getSSETimeout();
}
