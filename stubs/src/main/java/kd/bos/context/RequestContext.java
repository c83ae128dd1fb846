// Stand-in for the platform's request context: one current user (and its organisation) and the address and browser of
// the request, read from system properties with plain defaults.
package kd.bos.context;

public class RequestContext {
	private static final RequestContext CURRENT = new RequestContext();

	/**
	 * Every caller on every thread gets this one context, where the platform keeps a separate
	 * context for each request thread.
	 */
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

	public long getOrgId() {
		return Long.parseLong(System.getProperty("abi.user.orgId", "100000"));
	}

	public String getTenantId() {
		return System.getProperty("abi.user.tenant", "abi_tenant");
	}

	public String getLoginIP() {
		return System.getProperty("abi.user.ip", "127.0.0.1");
	}

	public String getUserAgent() {
		return System.getProperty("abi.user.agent");
	}

	public String getOrgName() {
		return System.getProperty("abi.user.org", "abi_org");
	}
}
