/*
 * Maps each assistant intent to the fixed sequence of flow handlers that carries it out, so
 * callers look up a chain by intent and run it. A static block fills one shared map when the class
 * loads. Filtering bills runs four handlers in order: prepare, generate, convert, then apply the
 * merged filter. Re-filtering, chart generation, chart saving and the unknown intent each run a
 * single handler.
 */
package kd.bos.mservice.abi.aiassistant.action;

import java.util.HashMap;
import java.util.Map;

import kd.bos.mservice.abi.aiassistant.action.handler.ChartGeneratingHandler;
import kd.bos.mservice.abi.aiassistant.action.handler.ChartSavingHandler;
import kd.bos.mservice.abi.aiassistant.action.handler.FilterConvertingHandler;
import kd.bos.mservice.abi.aiassistant.action.handler.FilterGeneratingHandler;
import kd.bos.mservice.abi.aiassistant.action.handler.FilterPreparingHandler;
import kd.bos.mservice.abi.aiassistant.action.handler.MergeFilterApplyingHandler;
import kd.bos.mservice.abi.aiassistant.action.handler.ReFilterApplyingHandler;
import kd.bos.mservice.abi.aiassistant.action.handler.UnknownIntentHandler;
import kd.bos.mservice.abi.aiassistant.model.IntentEnum;
import kd.bos.mservice.abishared.ai.action.handler.AbstractFlowHandler;
import kd.bos.mservice.abishared.ai.action.handler.FlowHandlerChain;

public class IntentChainFactory {

    /**
     * Sized for the five built-in intents and keyed by enum, so each intent holds at most one
     * chain.
     */
    private static final Map<IntentEnum, FlowHandlerChain> intentChainMap = new HashMap<>(8);  
    static {
        // 筛选单据
        regist(IntentEnum.FILTER_BILL, new FlowHandlerChain(new AbstractFlowHandler[] {new FilterPreparingHandler(),
            new FilterGeneratingHandler(), new FilterConvertingHandler(), new MergeFilterApplyingHandler()}));

        // 重新筛选
        regist(IntentEnum.RE_FILTER_BILL, new FlowHandlerChain(new AbstractFlowHandler[] {new ReFilterApplyingHandler()}));

        // 生成图表
        regist(IntentEnum.GENERATE_CHART, new FlowHandlerChain(new AbstractFlowHandler[] {new ChartGeneratingHandler()}));

        // 保存图表
        regist(IntentEnum.SAVE_CHART, new FlowHandlerChain(new AbstractFlowHandler[] {new ChartSavingHandler()}));

        // 未知意图
        regist(IntentEnum.UNKNOWN, new FlowHandlerChain(new AbstractFlowHandler[] {new UnknownIntentHandler()}));
    }

    /**
     * 注册意图处理流
     */
    public static void regist(IntentEnum intentEnum, FlowHandlerChain flowHandlerChain) {
        // A later call with the same intent replaces the chain already stored, the built-in ones
        // included.
        intentChainMap.put(intentEnum, flowHandlerChain);
    }

    /**
     * 根据意图获取对应的处理链
     */
    public static FlowHandlerChain getChain(IntentEnum intentEnum) {
        // Returns null for an intent that has no registered chain.
        return intentChainMap.get(intentEnum);
    }

}
