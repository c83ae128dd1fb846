/*
 * Answers requests outside the known intents with an unsupported-operation message and three fixed
 * suggested questions. handle builds the recommendation content and saves it as a chat record. It
 * then returns a success response whose card URL is built from the same content object, so the
 * stored record and the card carry the same suggestions. If the save throws, no response is built.
 */
package kd.bos.mservice.abi.aiassistant.action.handler;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;

import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.abi.aiassistant.domain.ChatRecordDomain;
import kd.bos.mservice.abi.aiassistant.model.ChatRecord;
import kd.bos.mservice.abi.aiassistant.model.MessageEnum;
import kd.bos.mservice.abi.aiassistant.model.content.RecommendContent;
import kd.bos.mservice.abi.aiassistant.util.AssistantUtils;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.handler.AbstractFlowHandler;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;

/**
 * 未知意图，即不属于已知意图范围的请求，返回不支持提示和推荐问题
 */
public class UnknownIntentHandler extends AbstractFlowHandler {

	@Override
	public Response handle(Request request) throws GPTFlowException {
		// 推荐内容
		RecommendContent content = new RecommendContent();

		// 问题推荐
		List<String> recommendations = this.getRecommendations(request);
		// The same content object is used for the record and the card URL below, so any change to
		// it must happen before both.
		content.setRecommendations(recommendations);

		// 生成并保存记录
		ChatRecord record = AssistantUtils.buildChatRecord(request, content);
		this.getChatRecordDomain().saveOrUpdateRecord(record);

		// 构建返回内容
		Response response = Response.success(MessageEnum.UNSUPPORTED_OPERATION.getMessage());
		response.setCardUrl(AssistantUtils.getEmbeddedCardUrl(request, content));
		return response;
	}

	/**
	 * The three suggestions are fixed in this order and do not depend on the request.
	 */
	private List<String> getRecommendations(Request request) {
		// 问题推荐
		List<String> recommendations = new ArrayList<>(3);
		recommendations.add(MessageEnum.QUESTION_FILTER_BILL.getMessage());
		recommendations.add(MessageEnum.QUESTION_ANALYSIS_BILL.getMessage());
		recommendations.add(MessageEnum.QUESTION_GENERATE_CHART.getMessage());
		return recommendations;
	}

	/**
	 * A new domain is built on each call from the current user's context and the shared executor
	 * and transaction instances.
	 */
	private ChatRecordDomain getChatRecordDomain() {
		UserContext userContext = UserContext.getCurrent();
		IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
		ITransactionManagement tx = TransactionManagementImpl.getInstance();
		return new ChatRecordDomain(userContext, dbExecutor, tx);
	}
}
