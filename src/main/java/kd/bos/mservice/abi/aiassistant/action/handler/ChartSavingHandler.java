/*
 * Turns a generated chart into a saved one for the dialog tied to the user's session, then replies
 * with a success message that embeds a confirmation image. handle looks up the dialog id recorded
 * for the save-chart chat type and saves that dialog's chart schema. It then appends an HTML image
 * block to the message.
 */
package kd.bos.mservice.abi.aiassistant.action.handler;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.util.StringUtils;

import kd.bos.mservice.abi.aiassistant.domain.ChatRecordDomain;
import kd.bos.mservice.abi.aiassistant.model.MessageEnum;
import kd.bos.mservice.abi.aiassistant.model.UserChatType;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.handler.AbstractFlowHandler;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;
import kd.bos.url.UrlService;

/**
 * 保存图表（正式化）
 */
public class ChartSavingHandler extends AbstractFlowHandler {

    /**
     * The %s slot receives the full image URL: the domain context URL followed by IMG_CHART_SAVED.
     */
    private static final String HTML_TEMPLATE = "<div style=\"text-align:center;\"><img src=\"%s\"></div>";
    private static final String IMG_CHART_SAVED = "/abi/scene/skin/ierp/res/embedded-ai/qing-chart-saved.svg";

    private ChatRecordDomain getChatRecordDomain() {
        UserContext current = UserContext.getCurrent();
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        ITransactionManagement tx = TransactionManagementImpl.getInstance();
        return new ChatRecordDomain(current, dbExecutor, tx);
    }

    @Override
    public Response prepare(Request request) throws GPTFlowException {
        return Response.processing(MessageEnum.CHART_CONTENT_SAVING.getMessage());
    }

    @Override
    public Response handle(Request request) throws GPTFlowException {
        String sessionId = request.getSessionId();
        // The dialog id comes from the session's save-chart entry, not from the request.
        String dialogId = UserChatType.popChatDialogId(UserChatType.SAVE_CHART, sessionId);
        if (StringUtils.isEmpty(dialogId)) {
            // The generic error message gets a fixed text in place of %s, filled in with replace
            // rather than format.
            throw new GPTFlowException(MessageEnum.ERROR_OCCURRED.getMessage().replace("%s", "get dialogId error"));
        }
        try {
            this.getChatRecordDomain().saveChartGenerateSchema(dialogId);
        } catch (Exception e) {
            throw new GPTFlowException(e);
        }
        String message = MessageEnum.CHART_CONTENT_SAVED.getMessage();
        message += String.format(HTML_TEMPLATE, UrlService.getDomainContextUrl() + IMG_CHART_SAVED);
        return Response.success(message);
    }
}
