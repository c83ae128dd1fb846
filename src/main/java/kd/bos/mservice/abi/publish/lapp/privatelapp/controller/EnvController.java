/*
 * Answers the request for the app id by reading it from LappHelper.getAppId and writing it back,
 * wrapped as a success response.
 */
package kd.bos.mservice.abi.publish.lapp.privatelapp.controller;

import com.kingdee.abi.lightapp.controller.AbstractEnvController;
import com.kingdee.abi.lightapp.response.ResponseResult;
import com.kingdee.abi.lightapp.response.ResponseSuccessWrap;
import com.kingdee.abi.lightapp.response.ResponseUtil;
import com.kingdee.abi.publish.lapp.util.LappHelper;

import java.io.IOException;
import java.util.Map;

public class EnvController extends AbstractEnvController {

    @Override
    public void getYZJAppId(Map<String, String[]> reqParameterMap, ResponseResult response) throws IOException {
        // No value from reqParameterMap is read; the id depends only on LappHelper.getAppId.
        String appId = LappHelper.getAppId();
        ResponseUtil.writeResponse(response, new ResponseSuccessWrap(appId));
        
    }

}
