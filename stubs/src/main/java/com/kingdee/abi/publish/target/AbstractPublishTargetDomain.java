// Stand-in for the engine's base of a publish type's target domain: the request's context, transaction and DB executor,
// and what the type keeps of a publish besides its T_ABI_PUBLISH row (save, update, overwrite, delete, its place and
// the place's name), which a type that keeps nothing more does not answer.
package com.kingdee.abi.publish.target;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.publish.exception.PublishException;
import com.kingdee.abi.publish.model.AbstractPublishSourceModel;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.model.PublishSourceEnum;
import com.kingdee.abi.schedule.IScheduleEngine;

public abstract class AbstractPublishTargetDomain extends AbstractDomain {
	public static final int UPDATE_ALL = 0;

	protected UserContext userContext;

	protected ITransactionManagement tx;

	protected IDBExecutor dbExecutor;

	protected IScheduleEngine scheduleEngine;

	protected AbstractPublishTargetDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		this.userContext = userContext;
		this.tx = tx;
		this.dbExecutor = dbExecutor;
		this.scheduleEngine = scheduleEngine;
	}

	public PublishPO savePublish(String tag, PublishSourceEnum publishSourceEnum, PublishPO publishInfo,
			List<AbstractPublishSourceModel> abstractPublishSourceModelList) throws AbstractIntegratedException, PublishException {
		throw keepsNothing();
	}

	public void deletePublish(PublishPO info) throws AbstractIntegratedException, PublishException {
		throw keepsNothing();
	}

	public void updatePublish(int updateType, PublishPO publishInfoNew) throws AbstractIntegratedException, PublishException {
		throw keepsNothing();
	}

	public void overwritePublish(String tag, int updateType, PublishPO publishInfoNew,
			List<AbstractPublishSourceModel> abstractPublishSourceModelList) throws AbstractIntegratedException, PublishException {
		throw keepsNothing();
	}

	public String loadOrCreatePath(String userId, String pathId, String pathName) throws AbstractIntegratedException, SQLException {
		throw keepsNothing();
	}

	public String loadPathNameByPath(String path, String publishId) throws AbstractIntegratedException, SQLException {
		throw keepsNothing();
	}

	public Map<String, Object> loadPublishVOByIdOrPaths(Set<String> publishIds) throws SQLException, AbstractIntegratedException {
		throw keepsNothing();
	}

	public String loadPathNamePOByPathId(String pathId) throws AbstractIntegratedException, SQLException {
		throw keepsNothing();
	}

	private UnsupportedOperationException keepsNothing() {
		return new UnsupportedOperationException(getClass().getSimpleName() + " keeps nothing of a publish besides its record");
	}
}
