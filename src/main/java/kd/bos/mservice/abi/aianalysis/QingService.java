/*
 * Takes a streamed GPT chunk for a task and appends it to the text kept in the global session
 * under the task's cache key, so a poller can parse what has arrived so far. A chunk is kept only
 * while the key still exists.
 */
package kd.bos.mservice.abi.aianalysis;

import com.kingdee.abi.common.session.IGlobalSession;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.util.LogUtil;

import java.util.concurrent.TimeUnit;

/**
 * 本模块的服务：AI服务异步调用的回调
 */
public class QingService {

	/**
	 * GPT流式返回的回调：把本段内容拼接到任务已收到的内容之后，供asyncLoadRecommendedQuestions轮询解析
	 */
	public void gaiCallback(String taskId, String content) {
		IGlobalSession globalQingSession = SessionUtil.getGlobalSessionImpl();
		String key = AIAnalysisDomain.CACHE_KEY_PREFIX + taskId;
		String received = globalQingSession.get(key);
		// 缓存已过期或已被读取完毕，丢弃本段内容
		if (received == null) {
			LogUtil.info("gaiCallback task expired: " + taskId);
			return;
		}
		// Each append restarts the 60-second expiry, so the entry lasts a minute past the last
		// chunk received.
		globalQingSession.set(key, received + content, 60, TimeUnit.SECONDS);
	}
}
