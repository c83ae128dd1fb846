/*
 * Builds the list-metadata prompt for the page and caches it in the session for 30 minutes per
 * dialog, under the key that the filter-generating step reads.
 */
package kd.bos.mservice.abi.aiassistant.action.handler;

import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.concurrent.TimeUnit;

import kd.bos.mservice.abi.aiassistant.model.MessageEnum;
import kd.bos.mservice.abi.aiassistant.util.AssistantUtils;
import kd.bos.mservice.abishared.ai.action.handler.AbstractFlowHandler;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;
import kd.bos.mservice.abishared.ai.listmeta.ListMetaGetter;

/**
 * 准备过滤条件：获取列表元数据提示词并缓存到session中，供后续生成过滤条件使用。
 */
public class FilterPreparingHandler extends AbstractFlowHandler {

	@Override
	public Response prepare(Request request) {
		return Response.processing(MessageEnum.PREPARING_FILTER_CONTENT.getMessage());
	}

	@Override
	public Response handle(Request request) {
		String metaPrompt = "";
		try {
			// 先获取元信息
			metaPrompt = ListMetaGetter.getMetaPrompt(request.getPageId(), request.getInput());

			String billFormName = AssistantUtils.getBillFormName(request.getPageId());
			// The form name goes in front of the metadata as a sentence naming the table; if
			// getting the name throws, the prompt already fetched is cached without that prefix.
			metaPrompt = "数据表名称是#1，".replace("#1", billFormName) + metaPrompt;
			LogUtil.info("meta prompt:" + metaPrompt);
		} catch (Exception e) {
			// 无需处理异常，只打印
			LogUtil.error("get meta prompt error,pageId:" + request.getPageId() + "input:" + request.getInput(), e);
		}
		// Runs after a failure too; a blank prompt is not cached, so the next step falls back to
		// an empty table description.
		this.cacheMetaPrompt(request, metaPrompt);
		return Response.processing("");
	}

	private void cacheMetaPrompt(Request request, String metaPrompt) {
		if (StringUtils.isNotBlank(metaPrompt)) {
			SessionUtil.set("abi.ai.action.current.filter.meta." + request.getDialogId(), metaPrompt, 30, TimeUnit.MINUTES);
		}
	}
}
