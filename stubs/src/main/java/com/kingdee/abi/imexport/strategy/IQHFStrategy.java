// Stand-in for the engine's package-environment strategy interface, implemented by the module.
package com.kingdee.abi.imexport.strategy;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.imexport.model.Environment;

public interface IQHFStrategy {
	String getId();

	void assignEnvironmentValue(Environment environment, UserContext ctx);

	void assignProductValue(Environment environment);

	String getProductName(String productName);
}
