/*
 * Receives the test entry request, decodes its JSON input into an Input and returns a successful
 * response whose result carries the entry page id under the autoTestPageId key, for later
 * auto-test steps to read back as a request parameter.
 */
package kd.bos.mservice.abi.aiassistant.autotest;

import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;

import kd.bos.mservice.abi.aiassistant.autotest.model.Input;
import kd.bos.mservice.abi.aiassistant.autotest.model.ParamConstant;
import kd.bos.mservice.abishared.ai.action.AbstractGPTFormAction;
import kd.bos.mservice.abishared.ai.action.exception.GPTFlowException;
import kd.bos.mservice.abishared.ai.action.model.Request;
import kd.bos.mservice.abishared.ai.action.model.Response;

public class InputAction extends AbstractGPTFormAction {
    @Override
    protected Response invoke(Request request) throws GPTFlowException {
        String json = request.getInput();
        Input input = JsonUtil.decodeFromString(json, Input.class);
        // The answer text is left empty, and the page id is added to the result entries.
        Response response = Response.success("");
        // 在autoTestPageId参数中，传递测试入口页面的pageId，以便在自动化测试页面中进行后续调用时使用
        String pageId = input.getPageId();
        response.addResult(ParamConstant.AUTO_TEST_PAGE_ID, pageId);
        LogUtil.info("inputaction pageId=" + pageId);
        return response;
    }

}
