// Stand-in for the engine's private light-app gateway strategy interface, implemented by the module.
package com.kingdee.abi.publish.lapp.strategy;

import java.util.Map;

import com.kingdee.abi.common.context.UserContext;

public interface ILappPrivateStrategy {
	String getLappPathPrefix();

	String getLappBodyJsonKey();

	byte[] doLappPrivateInfo(UserContext ctx, Map<String, String[]> paramMap);
}
