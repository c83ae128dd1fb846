// Stand-in for the platform's account lookup: the request's account, named by its id; its enterprise id on the
// cloud hub is the setting abi.account.eid.
package kd.bos.dc.utils;

import kd.bos.dc.api.model.Account;

public class AccountUtils {
	public static Account getCorrectAccount(String accountId, String tenantId) {
		return new Account(accountId, System.getProperty("abi.account.eid"));
	}
}
