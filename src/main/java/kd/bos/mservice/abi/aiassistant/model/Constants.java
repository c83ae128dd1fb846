/*
 * Shared keys for tenant properties and for cache entries of the embedded AI assistant, plus the
 * line break.
 */
package kd.bos.mservice.abi.aiassistant.model;

public class Constants {

	public static final String LINE_BREAK = "\n";
	public static final String PARAM_INTENTS = "intents";
	public static final String PROPERTY_EMBEDDED_AI_ENABLED = "abi.ai.embedded.enable";
	/**
	 * PromptEnum appends "." and a lower-case prompt name to this key to look up a model for one
	 * prompt.
	 */
	public static final String PROPERTY_EMBEDDED_AI_MODEL = "abi.ai.embedded.model";
	public static final String PROPERTY_EMBEDDED_AI_PROMPT = "abi.ai.embedded.prompt";
	public static final String PROPERTY_EMBEDDED_AI_STREAMABLE = "abi.ai.embedded.streamable";

	// 会话缓存前缀
	public static final String CACHE_PREFIX_LATEST_DIALOG = "abi.ai.action.latest.dialog";
	// 上一次意图前缀
	public static final String CACHE_PREFIX_LAST_INTENT = "abi.ai.action.last.intent.";
	// 当前意图前缀
	public static final String CACHE_PREFIX_CURRENT_INTENT = "abi.ai.action.current.intent.";
	// 当前过滤条件元信息缓存前缀
	public static final String CACHE_PREFIX_CURRENT_FILTER_META = "abi.ai.action.current.filter.meta.";
	// 当前过滤条件答案缓存前缀
	public static final String CACHE_PREFIX_CURRENT_FILTER_ANSWER = "abi.ai.action.current.filter.answer.";
	// 用户图表缓存前缀
	public static final String CACHE_PREFIX_USER_CHART = "abi.ai.action.user.chart";

}
