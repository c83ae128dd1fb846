// Stand-in for the engine's service base of the dashboard designer: the injected context and the designer's domain;
// the engine's dispatcher calls the request methods.
package com.kingdee.abi.dashboard;

import com.kingdee.abi.common.service.AbstractInjectedService;
import com.kingdee.abi.dashboard.domain.DashboardDesignDomain;

public abstract class AbstractDashboardDesignService extends AbstractInjectedService {
	protected DashboardDesignDomain getDashboardDesignDomain() {
		return new DashboardDesignDomain(userContext, tx, dbExecutor);
	}
}
