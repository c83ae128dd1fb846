// Stand-in for the platform's data-center account.
package kd.bos.dc.api.model;

public class Account {
	private final String accountId;

	private final String eid;

	public Account(String accountId, String eid) {
		this.accountId = accountId;
		this.eid = eid;
	}

	public String getAccountId() {
		return accountId;
	}

	/**
	 * Gives the account id here, where the platform's account has a name of its own.
	 */
	public String getAccountName() {
		return accountId;
	}

	public String getEid() {
		return eid;
	}
}
