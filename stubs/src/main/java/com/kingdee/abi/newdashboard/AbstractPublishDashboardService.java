// Stand-in for the engine's published-dashboard service base: it resolves tables as the design service does.
package com.kingdee.abi.newdashboard;

public abstract class AbstractPublishDashboardService extends AbstractDashboardDesignService {
}
