/*
 * Generates chart views for the current bill list by asking the language model, then saves them in
 * a chat record and answers with a card. handle builds a table description from the page and input
 * and gets views from generateChartViews. It pairs the views with the list's current filter,
 * persists the content and formats a success message with the bill form name. If no usable view
 * comes back, it returns an error response and saves nothing.
 */
package kd.bos.mservice.abi.aiassistant.action.handler;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.core.external.model.View;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.aiassistant.domain.ChatRecordDomain;
import kd.bos.mservice.abi.aiassistant.model.ChatRecord;
import kd.bos.mservice.abi.aiassistant.model.MessageEnum;
import kd.bos.mservice.abi.aiassistant.model.PromptEnum;
import kd.bos.mservice.abi.aiassistant.model.content.ChartContent;
import kd.bos.mservice.abi.aiassistant.prompt.PromptTemplate;
import kd.bos.mservice.abi.aiassistant.util.AssistantUtils;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.handler.AbstractFlowHandler;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;
import kd.bos.mservice.abishared.ai.util.PromptUtils;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 生成图表
 */
public class ChartGeneratingHandler extends AbstractFlowHandler {

    @Override
    public Response prepare(Request request) throws GPTFlowException {
        return Response.processing(MessageEnum.CHART_CONTENT_GENERATING.getMessage());
    }

    @Override
    public Response handle(Request request) throws GPTFlowException {
        // The table description depends on both the page and the user's input, and it is the only
        // prompt variable.
        String tableInfo = AssistantUtils.buildTableInfo(request.getPageId(), request.getInput());
        Map<String, String> promptParams = new HashMap<>(8);
        promptParams.put("tableInfo", tableInfo);

        List<View> views = this.generateChartViews(request, promptParams);
        // Empty covers both an empty array and an array in which every element failed to parse.
        if (CollectionUtils.isEmpty(views)) {
            return Response.error(MessageEnum.CHART_CONTENT_GENERATE_ERROR.getMessage());
        }

        // 构建图表内容
        String bizTag = AssistantUtils.getBillFormId(request.getPageId());
        ChartContent content = new ChartContent();
        // The chart's filter comes from the list page's current filter state for this bill form
        // id, not from the model's answer.
        content.setFilter(AssistantUtils.getBillFilterInfo(bizTag, request.getPageId()));
        content.setViews(views);

        // 保存聊天记录
        ChatRecord record = AssistantUtils.buildChatRecord(request, content);
        // Saved or updated through a domain object created for this call, before the card URL is
        // built from the same content.
        this.getChatRecordDomain().saveOrUpdateRecord(record);

        // 拼装卡片地址
        String message = String.format(MessageEnum.CHART_CONTENT_GENERATED.getMessage(),
            AssistantUtils.getBillFormName(request.getPageId()));
        Response response = Response.success(message);
        response.setCardUrl(AssistantUtils.getEmbeddedCardUrl(request, content));
        return response;
    }

    private List<View> generateChartViews(Request request, Map<String, String> promptVarMap) throws GPTFlowException {
        // 调用AI接口
        PromptEnum promptEnum = PromptEnum.GENERATE_CHART;
        // Called with the session id, the raw input and the GENERATE_CHART template; only the JSON
        // array part of the reply is kept before parsing.
        String answer = PromptUtils.syncCallUseHistoryMsg(request.getSessionId(), request.getInput(), promptVarMap,
            PromptTemplate.from(promptEnum), promptEnum);

        // 提取JSON数组
        answer = PromptUtils.extractJsonArrayFromAnswer(answer);

        // 解析为模型列表
        JSONArray array = new JSONArray(answer);
        // Text that is not a JSON array makes the JSONArray constructor above throw outside the
        // per-element try, so that error leaves the method.
        List<View> views = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject viewJson = array.getJSONObject(i);
                // Filters proposed by the model are removed before decoding, because the chart
                // uses the list's own filter set in handle.
                viewJson.remove("filters");
                views.add(View.decodeFromJson(viewJson.toString()));
            } catch (Exception e) {
                LogUtil.warn("parse view error: " + e.getMessage());
            }
        }
        return views;
    }

    private ChatRecordDomain getChatRecordDomain() {
        // A fresh domain object is built per call from the current user context and the shared
        // executor and transaction instances.
        UserContext userContext = UserContext.getCurrent();
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        ITransactionManagement tx = TransactionManagementImpl.getInstance();
        return new ChatRecordDomain(userContext, dbExecutor, tx);
    }

}
