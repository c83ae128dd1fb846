/*
 * Holds the assistant's user-facing texts: availability notices, progress notices, outcome
 * replies, sample questions and an error template. Each constant wraps a multi-language bridge
 * built from a camel-case key, Chinese text and the project name, and getMessage returns what that
 * bridge resolves.
 */
package kd.bos.mservice.abi.aiassistant.model;

import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.common.i18n.model.MultiLangEnumBridge;

/**
 * The progress constants, such as UNDERSTANDING_QUESTION and FILTERING_BILL_LIST, each end in a
 * please-wait phrase. UNSUPPORTED_OPERATION ends with a colon. QUESTION_FILTER_BILL,
 * QUESTION_ANALYSIS_BILL, QUESTION_GENERATE_CHART, RE_FILTER_BILL and SAVE_CHART_CONTENT are
 * worded as questions or requests a user might type.
 */
public enum MessageEnum {

	/**
	 * 不支持的功能
	 */
	NOT_SUPPORTED(new MultiLangEnumBridge("notSupported", "嵌入式AI分析助手即将上线，敬请期待！",
			Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 只支持单据列表页面的功能
	 */
	SUPPORT_BILL_LIST_ONLY(new MultiLangEnumBridge("supportBillListOnly", "请在单据列表页面进行该操作。",
			Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 未配置轻分析视图无法进行问数功能
	 */
	QING_VIEW_NOT_ADDED(new MultiLangEnumBridge("qingViewNotAdded", "当前打开的页面未配置轻分析视图，无法基于当前页面进行对话式分析。",
			Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 正在理解问题
	 */
	UNDERSTANDING_QUESTION(new MultiLangEnumBridge("understandingQuestion", "正在理解您的问题，请稍候。",
			Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 正在获取单据过滤字段
	 */
	PREPARING_FILTER_CONTENT(new MultiLangEnumBridge("preparingFilterContent", "正在获取单据过滤字段，请稍候。",
			Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 正在请求大模型
	 */
	REQUESTING_LLM_MODEL(new MultiLangEnumBridge("requestingLlmModel", "正在等待大模型返回结果，请稍候。",
			Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 正在生成过滤条件
	 */
	GENERATING_FILTER_CONTENT(new MultiLangEnumBridge("generatingFilterContent", "正在生成过滤条件，请稍候。",
			Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 正在执行过滤业务
	 */
	FILTERING_BILL_LIST(new MultiLangEnumBridge("filteringBillList", "正在为您过滤单据，请稍候。",
			Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 过滤业务执行完毕
	 */
	FILTER_BILL_LIST_COMPLETED(new MultiLangEnumBridge("filterBillListCompleted", "我已将“%s”单据按照以下方式过滤。",
			Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 过滤条件转换失败后的回复
	 */
	FILTER_BILL_LIST_NOT_CONVERTED(new MultiLangEnumBridge("filterBillListNotConverted",
			"抱歉，我不能根据您输入的问题过滤单据，您可以尝试换个问题。", Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 正在生成分析内容
	 */
	CHART_CONTENT_GENERATING(new MultiLangEnumBridge("chartContentGenerating", "正在为您生成分析内容，请稍候。",
			Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 分析内容生成完毕
	 */
	CHART_CONTENT_GENERATED(new MultiLangEnumBridge("chartContentGenerated", "这是我针对“%s”单据生成的分析内容。",
			Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 生成分析内容失败
	 */
	CHART_CONTENT_GENERATE_ERROR(new MultiLangEnumBridge("chartContentGenerateError",
			"大模型返回结果有误，请换个问题试试。", Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 正在保存分析内容到轻分析视图
	 */
	CHART_CONTENT_SAVING(new MultiLangEnumBridge("chartContentSaving",
			"正在为您保存该分析内容，请稍候。", Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 分析内容保存完毕
	 */
	CHART_CONTENT_SAVED(new MultiLangEnumBridge("chartContentSaved",
			"保存成功，您可以在对应单据的轻分析视图中查看该数据斗方。", Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 尚未支持的操作
	 */
	UNSUPPORTED_OPERATION(new MultiLangEnumBridge("unsupportedOperation",
			"抱歉我无法回答这样的问题。您可以基于当前单据，按照以下方式提问，让我帮您过滤单据或生成图表：",
			Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 问题推荐之：过滤单据
	 */
	QUESTION_FILTER_BILL(new MultiLangEnumBridge("questionFilterBill", "我想过滤一下已提交的单据。",
			Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 问题推荐之：分析单据
	 */
	QUESTION_ANALYSIS_BILL(new MultiLangEnumBridge("questionAnalysisBill", "帮我分析一下本月创建的单据数量。",
			Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 问题推荐之：生成图表
	 */
	QUESTION_GENERATE_CHART(new MultiLangEnumBridge("questionGenerateChart", "不同状态的单据数量是如何分布的？",
			Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 清空过滤条件重新过滤单据
	 */
	RE_FILTER_BILL(new MultiLangEnumBridge("reFilterBill", "我想要清空原有的过滤条件重新过滤",
			Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 保存图表到分析视图
	 */
	SAVE_CHART_CONTENT(new MultiLangEnumBridge("saveChartContent", "请帮我将“%s”分析内容保存至轻分析视图",
			Messages.ProjectName.MSERVICE_ABI)),

	/**
	 * 发生错误
	 */
	ERROR_OCCURRED(new MultiLangEnumBridge("errorOccurred", "发生错误：%s", Messages.ProjectName.MSERVICE_ABI));

	/**
	 * Set once from the constant's declaration and never replaced.
	 */
	private final MultiLangEnumBridge multiLangEnumBridge;

	MessageEnum(MultiLangEnumBridge multiLangEnumBridge) {
		this.multiLangEnumBridge = multiLangEnumBridge;
	}

	/**
	 * Takes no arguments, so it fills in nothing. FILTER_BILL_LIST_COMPLETED,
	 * CHART_CONTENT_GENERATED, SAVE_CHART_CONTENT and ERROR_OCCURRED contain a %s that the caller
	 * must replace. For example, String.format(ERROR_OCCURRED.getMessage(), detail) puts the
	 * detail after the colon.
	 */
	public String getMessage() {
		return multiLangEnumBridge.getMLS();
	}
}
