/*
 * Runs one intent per call from a JSON list of intents and keeps progress per dialog in the
 * session, so a multi-intent request advances over several calls. invoke picks the current intent,
 * from the session or else the first in the list, and runs its handler chain. When the list holds
 * more than one intent, it then adjusts the response status and display type and caches the last
 * and current intents for 30 minutes.
 */
package kd.bos.mservice.abi.aiassistant.action;

import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.mservice.abi.aiassistant.model.IntentEnum;
import kd.bos.mservice.abishared.ai.action.AbstractGPTFormAction;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.model.DisplayType;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;
import kd.bos.mservice.abishared.ai.action.model.StatusEnum;

/**
 * 嵌入式AI分发和执行意图
 */
public class QingProcessIntentAction extends AbstractGPTFormAction {

    @Override
    protected Response invoke(Request request) throws GPTFlowException {
        List<IntentEnum> intents = IntentEnum.fromJsonArray(request.getParam("intents"));
        IntentEnum currentIntent = this.getCurrentIntent(request, intents);
        Response response = IntentChainFactory.getChain(currentIntent).handle(request);

        changeResponseStatusIfNeeded(request, response, intents);

        return response;
    }

    // 如果是多意图的情况，需要根据实际情况添加下一个意图
    private void changeResponseStatusIfNeeded(Request request, Response response, List<IntentEnum> intents) {
        // With a single intent the chain's response is returned unchanged and the session is not
        // written.
        if (intents.size() <= 1) {
            return;
        }

        // Example with [FILTER_BILL, GENERATE_CHART]: call one runs FILTER_BILL, sets PROCESSING
        // and caches last=FILTER_BILL, current=GENERATE_CHART; call two runs GENERATE_CHART, sets
        // SEPARATE because the last intent differs, finds no next intent and keeps the chain's
        // status.
        IntentEnum lastIntent = this.getLastIntent(request);
        IntentEnum currentIntent = this.getCurrentIntent(request, intents);
        // On failure the next intent is the current one, so the status stays as the chain set it
        // and the same intent is stored for the following call.
        IntentEnum nextIntent =
            StatusEnum.SUCCESS == response.getStatus() ? this.getNextIntent(request, currentIntent) : currentIntent;
        if (lastIntent != null && lastIntent != currentIntent) {
            response.setDisplayType(DisplayType.SEPARATE);
        }
        if (nextIntent != null && currentIntent != nextIntent) {
            response.setStatus(StatusEnum.PROCESSING);
        }

        // 缓存当前的意图
        this.cacheIntent(request, currentIntent, nextIntent);
    }

    private IntentEnum getCurrentIntent(Request request, List<IntentEnum> intents) {
        String currentIntent = SessionUtil.get("abi.ai.action.current.intent." + request.getDialogId());
        // With no stored value the dialog starts at the first intent of the list.
        if (StringUtils.isEmpty(currentIntent)) {
            return intents.get(0);
        }
        return IntentEnum.fromValue(currentIntent);
    }

    private IntentEnum getLastIntent(Request request) {
        String lastIntent = SessionUtil.get("abi.ai.action.last.intent." + request.getDialogId());
        if (StringUtils.isNotEmpty(lastIntent)) {
            return IntentEnum.fromValue(lastIntent);
        }
        return null;
    }

    private IntentEnum getNextIntent(Request request, IntentEnum currentIntent) {
        List<IntentEnum> intents = IntentEnum.fromJsonArray(request.getParam("intents"));
        int index = intents.indexOf(currentIntent);
        // The final intent has no successor; an intent missing from the list gives index -1 and so
        // yields the first intent.
        if (index < intents.size() - 1) {
            return intents.get(index + 1);
        }
        return null;
    }

    /**
     * The first argument is stored under the last-intent key and the second under the
     * current-intent key; a null second argument leaves the current-intent key unchanged.
     */
    private void cacheIntent(Request request, IntentEnum lastIntent, IntentEnum currentIntent) {
        if (lastIntent != null) {
            SessionUtil.set("abi.ai.action.last.intent." + request.getDialogId(), lastIntent.getValue(),
                30, TimeUnit.MINUTES);
        }
        if (currentIntent != null) {
            SessionUtil.set("abi.ai.action.current.intent." + request.getDialogId(),
                currentIntent.getValue(), 30, TimeUnit.MINUTES);
        }
    }

}
