/*
 * Implements the light-app private strategy. Path prefix and body key lookups go to
 * LappContextUtils and AbstractController, and private-info requests go to a new
 * LappPrivateService.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.lightapp.controller.AbstractController;
import com.kingdee.abi.publish.lapp.strategy.ILappPrivateStrategy;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.util.MethodInvokeUtil;

import java.util.Map;

import kd.bos.mservice.abi.publish.lapp.privatelapp.LappPrivateService;
import kd.bos.mservice.abi.publish.lapp.util.LappContextUtils;

public class LappPrivateStrategyImpl
  implements ILappPrivateStrategy
{
  public String getLappPathPrefix()
  {
    return LappContextUtils.getLappPathPrefix();
  }

  public String getLappBodyJsonKey() {
    return AbstractController.LAPP_BODY_JSON_KEY;
  }


  public byte[] doLappPrivateInfo(UserContext ctx, Map<String, String[]> paramMap)
  {
    try {
      LappPrivateService lappPrivateService = new LappPrivateService();
      // The service method is called by name through MethodInvokeUtil, with ctx and the parameter
      // map as its single argument. An AbstractException is turned into response bytes by
      // ResponseUtil.output, so the caller gets bytes either way.
      return (byte[])MethodInvokeUtil.invoke(ctx, lappPrivateService, "doLappPrivateInfo", new Object[] { paramMap });
    } catch (AbstractException e) {
      return ResponseUtil.output(e);
    }
  }

  public String getId() {
    return ILappPrivateStrategy.class.getName();
  }
}
