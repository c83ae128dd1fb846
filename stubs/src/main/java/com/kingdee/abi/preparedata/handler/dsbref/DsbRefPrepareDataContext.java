// Stand-in for the engine's extraction context of one reference of a dashboard (design or run time): a reference to a
// publish needs that publish (a row of T_ABI_PUBLISH); a reference to anything else is taken as it is.
package com.kingdee.abi.preparedata.handler.dsbref;

import java.sql.SQLException;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.dashboard.model.ReferenceMap;
import com.kingdee.abi.preparedata.handler.publish.PublishPrepareDataContext;
import com.kingdee.abi.publish.util.PublishUtil;

public class DsbRefPrepareDataContext extends PublishPrepareDataContext {
	private ReferenceMap referenceMap;

	private String dashboardUniqueId;

	private boolean published;

	public ReferenceMap getReferenceMap() {
		return referenceMap;
	}

	public void setReferenceMap(ReferenceMap referenceMap) {
		this.referenceMap = referenceMap;
		setPublishId(referenceMap.getRefToId());
	}

	public void setDashboardUniqueId(String dashboardUniqueId) {
		this.dashboardUniqueId = dashboardUniqueId;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

	@Override
	public void checkSource() throws AbstractException, SQLException {
		if (PublishUtil.isPublish(referenceMap.getRefToId())) {
			super.checkSource();
		}
	}
}
