// Stand-in for the engine's service base of the designer of a dashboard pushed to the light app: the designer's domain
// and the light-app domain.
package com.kingdee.abi.dashboard;

import com.kingdee.abi.publish.target.lapp.LappDomain;

public abstract class AbstractLappPushDsbDesignService extends AbstractDashboardDesignService {
	protected LappDomain getLappDomain() {
		return new LappDomain(userContext, tx, dbExecutor, scheduleEngine);
	}
}
