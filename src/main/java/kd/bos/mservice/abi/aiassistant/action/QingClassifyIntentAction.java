/*
 * Works out which intents a user's input carries by asking the language model, unless the request
 * already names them. invoke either passes a supplied intents parameter through or calls
 * doClassify. doClassify builds a prompt from the page's list metadata, sends it with the session
 * id and parses the JSON array in the answer into distinct known intents. Both paths return the
 * intents as a JSON string under the intents result key.
 */
package kd.bos.mservice.abi.aiassistant.action;

import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.mservice.abi.aiassistant.model.ClassifyResult;
import kd.bos.mservice.abi.aiassistant.model.IntentEnum;
import kd.bos.mservice.abi.aiassistant.model.PromptEnum;
import kd.bos.mservice.abi.aiassistant.prompt.PromptTemplate;
import kd.bos.mservice.abishared.ai.action.AbstractGPTFormAction;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;
import kd.bos.mservice.abishared.ai.listmeta.ListMetaGetter;
import kd.bos.mservice.abishared.ai.listmeta.model.ListMeta;
import kd.bos.mservice.abishared.ai.util.PromptUtils;

/**
 * 嵌入式AI意图识别
 */
public class QingClassifyIntentAction extends AbstractGPTFormAction {

    @Override
    protected Response invoke(Request request) throws GPTFlowException {
        String intents = request.getParam("intents");
        // A non-empty intents parameter skips the model call, and its string is returned as given,
        // without sorting or parsing.
        if (StringUtils.isEmpty(intents)) {
            List<IntentEnum> intentEnums = doClassify(request);
            // Sorting uses enum declaration order, so several intents come out in the same order
            // however the model listed them.
            Collections.sort(intentEnums);
            intents = JsonUtil.encodeToString(intentEnums);
        }
        Response response = Response.success("");
        response.addResult("intents", intents);

        return response;
    }

    private List<IntentEnum> doClassify(Request request) throws GPTFlowException {
        // 构建提示词
        Map<String, String> promptParams = new HashMap<>(4);
        ListMeta listMeta = ListMetaGetter.getMeta(request.getPageId());
        // A page without list metadata still gets a prompt, with an empty table description.
        promptParams.put("tableInfo", Optional.ofNullable(listMeta).map(ListMeta::toPrompt).orElse(""));

        // 调用AI接口
        PromptEnum promptEnum = PromptEnum.CLASSIFY_INTENT;
        String answer = PromptUtils.syncCallUseHistoryMsg(request.getSessionId(), request.getInput(), promptParams,
            PromptTemplate.from(promptEnum), promptEnum);

        // 提取JSON数组
        answer = PromptUtils.extractJsonArrayFromAnswer(answer);

        // 根据AI回答结果，进行意图分类计算
        List<ClassifyResult> classifyResults = ClassifyResult.fromJsonArray(answer);
        // Example: an answer classified as FILTER_BILL, UNKNOWN, FILTER_BILL yields just
        // FILTER_BILL, since null and UNKNOWN entries are dropped and duplicates removed.
        List<IntentEnum> intentEnums = classifyResults.stream().map(ClassifyResult::getIntent)
            .filter(intent -> intent != null && intent != IntentEnum.UNKNOWN).distinct().collect(Collectors.toList());
        // If no known intent is left, the list falls back to the single UNKNOWN intent, so the
        // result is never empty.
        if (CollectionUtils.isEmpty(intentEnums)) {
            intentEnums = Collections.singletonList(IntentEnum.UNKNOWN);
        }

        return intentEnums;
    }

}
