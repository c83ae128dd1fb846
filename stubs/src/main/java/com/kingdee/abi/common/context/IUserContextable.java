// Stand-in for the engine's injection interface for the user context.
package com.kingdee.abi.common.context;

public interface IUserContextable {
	void setUserContext(UserContext userContext);
}
