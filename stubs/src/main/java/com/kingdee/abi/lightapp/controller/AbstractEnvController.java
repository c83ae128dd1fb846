// Stand-in for the private light-app server's environment controller: the light app's id, given by the module.
package com.kingdee.abi.lightapp.controller;

import java.io.IOException;
import java.util.Map;

import com.kingdee.abi.lightapp.response.ResponseResult;

public abstract class AbstractEnvController extends AbstractController {
	public abstract void getYZJAppId(Map<String, String[]> reqParameterMap, ResponseResult response) throws IOException;
}
