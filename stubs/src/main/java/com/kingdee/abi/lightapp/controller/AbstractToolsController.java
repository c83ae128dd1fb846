// Stand-in for the private light-app server's tools controller: checks a third-party app's id, time stamp, login type
// and licence code from the request through the module's check and answers its result.
package com.kingdee.abi.lightapp.controller;

import java.util.Map;

import com.kingdee.abi.lightapp.exception.AppIdValidateException;
import com.kingdee.abi.lightapp.response.ResponseErrorWrap;
import com.kingdee.abi.lightapp.response.ResponseResult;
import com.kingdee.abi.lightapp.response.ResponseSuccessWrap;
import com.kingdee.abi.lightapp.response.ResponseUtil;

public abstract class AbstractToolsController extends AbstractController {
	public void validateThirdpartyInfo(Map<String, String[]> reqParameterMap, ResponseResult response) {
		try {
			boolean valid = validateThirdpartyInfo(value(reqParameterMap, "appId"), value(reqParameterMap, "timestamp"),
					value(reqParameterMap, "qingLoginType"), value(reqParameterMap, "licenseCode"));
			ResponseUtil.writeResponse(response, new ResponseSuccessWrap(valid));
		} catch (AppIdValidateException e) {
			ResponseUtil.writeResponse(response, new ResponseErrorWrap(e));
		}
	}

	protected abstract boolean validateThirdpartyInfo(String appId, String timestamp, String qingLoginType, String licenseCode)
			throws AppIdValidateException;

	private static String value(Map<String, String[]> reqParameterMap, String name) {
		String[] values = reqParameterMap.get(name);
		return values == null || values.length == 0 ? null : values[0];
	}
}
