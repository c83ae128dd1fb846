/*
 * Reuses the inherited intent classification for automated tests. Its check override only copies
 * the autoTestPageId parameter into the request's page id and returns null.
 */
package kd.bos.mservice.abi.aiassistant.autotest;

import kd.bos.mservice.abi.aiassistant.action.QingClassifyIntentAction;
import kd.bos.mservice.abi.aiassistant.autotest.model.ParamConstant;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;

public class TestClassifyIntentAction extends QingClassifyIntentAction {

    /**
     * 用请求参数中的autoTestPageId作为request的pageId
     */
    @Override
    protected Response check(Request request) throws GPTFlowException {
        String autoTestPageId = request.getParam(ParamConstant.AUTO_TEST_PAGE_ID);
        request.setPageId(autoTestPageId);
        // super.check is not called, so the parent's own check logic is skipped here.
        return null;
    }
}
