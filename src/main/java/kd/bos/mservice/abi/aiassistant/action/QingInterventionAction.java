/*
 * Gates the embedded assistant and short-circuits intent classification for inputs that match
 * fixed phrases. check rejects the request unless the license mode or a tenant switch enables the
 * feature, the page is a bill list, and an analysis view has been added to it. invoke records the
 * dialog as the user's latest, then returns either the matched intents or a plain success message.
 */
package kd.bos.mservice.abi.aiassistant.action;

import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.util.Collections;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.mservice.abi.aiassistant.model.IntentEnum;
import kd.bos.mservice.abi.aiassistant.model.MessageEnum;
import kd.bos.mservice.abi.aiassistant.util.AssistantUtils;
import kd.bos.mservice.abishared.ai.action.AbstractGPTFormAction;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class QingInterventionAction extends AbstractGPTFormAction {

    // 终极银河版
    private static final Integer MODE_TYPE_ULTIMATE_GALAXY = 4;

    private boolean isSupported() {
        // 当前版本是否是终极银河版
        if (MODE_TYPE_ULTIMATE_GALAXY.equals(LicenseServiceHelper.getModeType())) {
            return true;
        }

        // 是否开启嵌入式AI开关
        return SystemPropertyUtil.getTenantBoolean("abi.ai.embedded.enable", false);
    }

    @Override
    protected Response check(Request request) throws GPTFlowException {
        // Checks run in this order and the first failure's message is returned; the method returns
        // null only when all three pass.
        if (!isSupported()) {
            return Response.error(MessageEnum.NOT_SUPPORTED.getMessage());
        }

        // 是否是单据列表页面
        IFormView formView = SessionManager.getCurrent().getViewNoPlugin(request.getPageId());
        // A page whose view yields no bill form id is rejected as not being a bill list.
        if (StringUtils.isEmpty(AssistantUtils.getBillFormId(formView))) {
            return Response.error(MessageEnum.SUPPORT_BILL_LIST_ONLY.getMessage());
        }

        // 轻分析视图是否已经加入页面
        if (!AssistantUtils.isQingViewAdded(formView)) {
            return Response.error(MessageEnum.QING_VIEW_NOT_ADDED.getMessage());
        }

        return null;
    }

    /**
     * Stores the dialog id in the session under the latest-dialog key on every call, whether or
     * not a phrase matches.
     */
    @Override
    protected Response invoke(Request request) {
        // 当前用户最新的对话ID
        SessionUtil.set("abi.ai.action.latest.dialog", request.getDialogId());

        // 意图分类干预规则匹配
        List<IntentEnum> intents = doIntervention(request);

        // 需要干预则返回干预后的意图
        if (CollectionUtils.isNotEmpty(intents)) {
            // A match is returned as a JSON array under intents with an empty message.
            Response response = Response.success("");
            response.addResult("intents", JsonUtil.encodeToString(intents));
            return response;
        }

        // 没有干预的情况，直接由action返回一个丰富的提示
        return Response.success(MessageEnum.UNDERSTANDING_QUESTION.getMessage());
    }

    // 意图分类干预，直接匹配是不是已知的意图
    private List<IntentEnum> doIntervention(Request request) {
        // The re-filter phrase must equal the whole input exactly.
        if (request.getInput().equals(MessageEnum.RE_FILTER_BILL.getMessage())) {
            return Collections.singletonList(IntentEnum.RE_FILTER_BILL);
        }

        // The save-chart message is used as a regular expression in which each %s placeholder
        // becomes a lazy wildcard, and matches requires the whole input to fit it; any other regex
        // characters in the message keep their regex meaning.
        if (request.getInput().matches(MessageEnum.SAVE_CHART_CONTENT.getMessage().replace("%s", ".*?"))) {
            return Collections.singletonList(IntentEnum.SAVE_CHART);
        }

        // Null, not an empty list, signals that no fixed phrase matched.
        return null;
    }

}
