// Stand-in for the platform's request context: one current user, read from system properties with plain defaults.
package kd.bos.context;

public class RequestContext {
	private static final RequestContext CURRENT = new RequestContext();

	public static RequestContext get() {
		return CURRENT;
	}

	public String getUserId() {
		return System.getProperty("abi.user.id", "100001");
	}

	public long getCurrUserId() {
		return Long.parseLong(getUserId());
	}

	public String getUserName() {
		return System.getProperty("abi.user.name", "demo");
	}

	public String getAccountId() {
		return System.getProperty("abi.user.account", "abi_account");
	}

	public String getTenantId() {
		return System.getProperty("abi.user.tenant", "abi_tenant");
	}
}
