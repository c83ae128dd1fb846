/*
 * Checks that an engine session still belongs to the platform's current login.
 */
package kd.bos.mservice.abishared.common.login;

import com.kingdee.abi.access.AccessException;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.AbstractException;

import kd.bos.context.RequestContext;

/**
 * 登录检查
 */
public class LoginUtil {
	private static final int REPLICATED_LOGIN = 1003;

	/**
	 * 引擎会话的用户须是平台请求当前登录的用户（同一账套），否则该会话已被另一次登录取代
	 */
	public static void checkReplicatedLogin(UserContext userContext) throws AbstractException {
		RequestContext requestContext = RequestContext.get();
		// Both the user id and the account id must be equal; either mismatch fails.
		if (!requestContext.getUserId().equals(userContext.getUserId()) || !requestContext.getAccountId().equals(userContext.getAccountId())) {
			// The AccessException carries REPLICATED_LOGIN as its error code.
			throw new AccessException("replicated login of user " + userContext.getUserId(), REPLICATED_LOGIN);
		}
	}
}
