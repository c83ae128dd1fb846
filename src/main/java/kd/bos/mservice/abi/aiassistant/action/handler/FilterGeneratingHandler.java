/*
 * Asks the language model for filter conditions and leaves the result in the session for the next
 * step. handle reads the list-metadata prompt that the preparing step cached for this dialog and
 * passes it as the tableInfo template variable. It then pulls the JSON array out of the model's
 * answer and stores it under the filter-answer key for 30 minutes. A model failure is logged and
 * treated as an empty answer, so the flow goes on.
 */
package kd.bos.mservice.abi.aiassistant.action.handler;

import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.mservice.abi.aiassistant.model.MessageEnum;
import kd.bos.mservice.abi.aiassistant.model.PromptEnum;
import kd.bos.mservice.abi.aiassistant.prompt.PromptTemplate;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.handler.AbstractFlowHandler;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;
import kd.bos.mservice.abishared.ai.util.PromptUtils;

public class FilterGeneratingHandler extends AbstractFlowHandler {

	@Override
	public Response prepare(Request request) {
		return Response.processing(MessageEnum.REQUESTING_LLM_MODEL.getMessage());
	}

	@Override
	public Response handle(Request request) throws GPTFlowException {
		// 提示词变量
		Map<String, String> promptVarMap = new HashMap<>(4);

		// 先获取上一步准备好的元数据
		String metaPrompt = getMetaPrompt(request);
		// The metadata text may be empty when nothing was cached; the model is still called.
		promptVarMap.put("tableInfo", metaPrompt);

		// 调用大模型可能有异常，不能阻塞流程，异常时返回为空即可
		String filters = "";
		try {
			filters = generateFilters(request, promptVarMap);
		} catch (Exception e) {
			LogUtil.error("generate filters error,pageId:" + request.getPageId() + "input:" + request.getInput(), e);
		}

		// 过滤条件json数组保存在session中，供后续处理器使用
		cacheFilters(request, filters);

		// 无需返回内容，返回处理中即可
		return Response.processing("");
	}

	/**
	 * 调用大模型生成过滤条件
	 * @param request 请求
	 * @param promptVarMap 投喂信息
	 * @return json数组
	 * @throws GPTFlowException 报错
	 */
	private String generateFilters(Request request, Map<String, String> promptVarMap) throws GPTFlowException {
		PromptEnum promptEnum = PromptEnum.GENERATE_FILTER;
		// The call includes the session's earlier messages along with the user's input and the
		// GENERATE_FILTER template, so previous turns shape the answer.
		String answer = PromptUtils.syncCallUseHistoryMsg(request.getSessionId(), request.getInput(), promptVarMap, PromptTemplate.from(promptEnum), promptEnum);
		// 回答中可能包含文本或markdown格式，需要提取json数组
		return PromptUtils.extractJsonArrayFromAnswer(answer);
	}

	private String getMetaPrompt(Request request) {
		// 获取元数据提示词
		String metaPrompt = SessionUtil.get("abi.ai.action.current.filter.meta." + request.getDialogId());
		// A blank value is turned into an empty string, so the template variable is never null.
		if (StringUtils.isBlank(metaPrompt)) {
			metaPrompt = "";
		}
		return metaPrompt;
	}

	/**
	 * 缓存过滤条件，有效期30分钟
	 *
	 * @param request 请求信息
	 * @param filters 需要缓存的过滤json
	 */
	private void cacheFilters(Request request, String filters) {
		// Blank results are not written, so a failed or empty generation leaves the answer key as
		// it was; the converting step reads "[]" only when no value is present.
		if (StringUtils.isNotBlank(filters)) {
			// 保存为过滤条件答案
			SessionUtil.set("abi.ai.action.current.filter.answer." + request.getDialogId(), filters, 30, TimeUnit.MINUTES);
		}
	}

}
