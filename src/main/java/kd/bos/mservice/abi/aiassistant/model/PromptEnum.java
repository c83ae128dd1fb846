/*
 * Names the prompts the assistant sends to the language model, and picks the tenant-configured
 * model for each.
 */
package kd.bos.mservice.abi.aiassistant.model;

import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.SystemPropertyUtil;

import kd.bos.mservice.abishared.ai.model.IPrompt;

public enum PromptEnum implements IPrompt {

	// 意图分类
	CLASSIFY_INTENT("嵌入式AI分析_意图分类"),

	// 生成过滤条件
	GENERATE_FILTER("嵌入式AI分析_生成过滤条件"),

	// 生成图表
	GENERATE_CHART("嵌入式AI分析_生成图表"),

	// 洞察润色
	GENERATE_INSIGHT("嵌入式AI分析_洞察润色"),

	// 生成推荐问题
	GENERATE_RECOMMENDATION("嵌入式AI分析_生成推荐问题");

	private final String promptName;

	PromptEnum(String promptName) {
		this.promptName = promptName;
	}

	public String getPromptName() {
		return promptName;
	}

	@Override
	public String getLanguageModel() {
		// Looks up a prompt-specific key first, then the shared one. For GENERATE_CHART it tries
		// abi.ai.embedded.model.generate_chart, then abi.ai.embedded.model. An empty specific
		// value falls back, and with neither key set the result is an empty string.
		String propertyKey = Constants.PROPERTY_EMBEDDED_AI_MODEL;
		// 先查看是否指定了 Prompt 对应的模型
		String specifiedModel = SystemPropertyUtil.getTenantProperty(propertyKey + "." + name().toLowerCase());
		if (StringUtils.isNotEmpty(specifiedModel)) {
			return specifiedModel;
		}
		// 若没有指定，则使用默认的模型
		return SystemPropertyUtil.getTenantProperty(propertyKey, "");
	}
}
