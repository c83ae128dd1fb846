/*
 * Overrides the third-party check so that every appId, timestamp, login type and license code
 * passes: the method always returns true and never throws.
 */
package kd.bos.mservice.abi.publish.lapp.privatelapp.controller;

import com.kingdee.abi.lightapp.controller.AbstractToolsController;
import com.kingdee.abi.lightapp.exception.AppIdValidateException;

public class ToolsController extends AbstractToolsController {
	
	@Override
	protected boolean validateThirdpartyInfo(String appId, String timestamp, String qingLoginType, String licenseCode)
			throws AppIdValidateException {
		//APPId验证
		return true;
	}
}
