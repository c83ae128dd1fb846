/*
 * Calls a platform AI prompt service within a session and pulls JSON or HTML out of the model's
 * free-text answer. The extractors take the widest span between the first opening and last closing
 * marker, so text before and after is dropped.
 */
package kd.bos.mservice.abishared.ai.util;

import java.util.Map;

import kd.bos.mservice.abi.aiassistant.prompt.PromptTemplate;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.model.IPrompt;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 调用平台AI服务的提示词，以及从回答中提取内容
 */
public class PromptUtils {

	/**
	 * 在会话中调用提示词，平台带上该会话之前的消息；回答在data.llmValue中，errCode为"0"表示成功
	 */
	@SuppressWarnings("unchecked")
	public static String syncCallUseHistoryMsg(String sessionId, String input, Map<String, String> promptVarMap,
			PromptTemplate template, IPrompt prompt) throws GPTFlowException {
		// Positional arguments for the remote method; their order must match the service
		// signature.
		Object[] args = {sessionId, prompt.getPromptName(), template.getContent(), input, promptVarMap, prompt.getLanguageModel()};
		Map<String, Object> result;
		try {
			result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("ai", "gai", "GaiPromptService",
				"syncCallUseHistoryMsg", args);
		} catch (Exception e) {
			// Any failure of the remote call becomes a GPTFlowException, keeping the cause's code
			// when it is an AbstractException.
			throw new GPTFlowException(e);
		}
		// Compared with equals on the string "0", so a numeric 0 would count as failure.
		if (!"0".equals(result.get("errCode"))) {
			throw new GPTFlowException("call prompt " + prompt.getPromptName() + " error: " + result.get("errMsg"));
		}
		// Assumes data is present on success; a missing data map throws NullPointerException.
		return (String) ((Map<String, Object>) result.get("data")).get("llmValue");
	}

	/**
	 * 第一个“[”到最后一个“]”；没有数组时为空数组
	 */
	public static String extractJsonArrayFromAnswer(String answer) {
		int start = answer.indexOf('[');
		int end = answer.lastIndexOf(']');
		// Example: "Result: [1,2] ok" gives "[1,2]"; "x ] y [" has end before start, so it gives
		// "[]".
		return start >= 0 && end > start ? answer.substring(start, end + 1) : "[]";
	}

	/**
	 * 第一个“{”或“[”到最后一个“}”或“]”；没有时原样返回
	 */
	public static String extractJsonFromAnswer(String answer) {
		// Example: "a {\"k\":[1]} b" starts at '{', index 2, because it comes before '['.
		int start = firstIndex(answer.indexOf('{'), answer.indexOf('['));
		int end = Math.max(answer.lastIndexOf('}'), answer.lastIndexOf(']'));
		// Returns the whole answer when no valid span exists, unlike the array version.
		return start >= 0 && end > start ? answer.substring(start, end + 1) : answer;
	}

	/**
	 * html代码块的内容；没有代码块时为整个回答
	 */
	public static String extractHtmlFromAnswer(String answer) {
		int start = answer.indexOf("```html");
		if (start < 0) {
			return answer.trim();
		}
		// 7 is the length of "```html", so the search starts after the opening fence.
		int end = answer.indexOf("```", start + 7);
		// An unclosed fence takes everything after it.
		return (end < 0 ? answer.substring(start + 7) : answer.substring(start + 7, end)).trim();
	}

	private static int firstIndex(int a, int b) {
		// Earliest non-negative index. Example: (-1, 5) gives 5, (3, 5) gives 3, and (-1, -1)
		// gives -1.
		return a < 0 ? b : b < 0 ? a : Math.min(a, b);
	}
}
