// Stand-in for the engine's service base of dashboards at run time: the injected context; the engine's dispatcher calls
// the request methods.
package com.kingdee.abi.dashboard;

import com.kingdee.abi.common.service.AbstractInjectedService;

public abstract class AbstractRuntimeDashboardService extends AbstractInjectedService {
}
