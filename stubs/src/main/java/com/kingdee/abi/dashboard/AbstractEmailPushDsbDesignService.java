// Stand-in for the engine's service base of the designer of a dashboard pushed by e-mail: the designer's domain and
// the domain of the e-mail push configurations.
package com.kingdee.abi.dashboard;

import com.kingdee.abi.publish.target.email.domain.EmailConfigManageDomain;

public abstract class AbstractEmailPushDsbDesignService extends AbstractDashboardDesignService {
	protected EmailConfigManageDomain getPublishManageDomain() {
		return new EmailConfigManageDomain(userContext, tx, dbExecutor, scheduleEngine);
	}
}
