// Stand-in for the engine's service base of the designer of a published dashboard: the designer's domain and the
// publish domain.
package com.kingdee.abi.dashboard;

import com.kingdee.abi.publish.domain.CommonPublishDomain;

public abstract class AbstractPublishedDsbDesignService extends AbstractDashboardDesignService {
	protected CommonPublishDomain getCommonPublishDomain() {
		return new CommonPublishDomain(userContext, tx, dbExecutor);
	}
}
