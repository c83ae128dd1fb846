// Stand-in for the engine's base of dashboard reference handlers, one per reference type. The references that the
// handlers keep (of dashboards, publications and timed pushes) are held in memory by owner id.
package com.kingdee.abi.dashboard.reference;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.ref.model.RefTypeEnum;
import com.kingdee.abi.common.service.AbstractInjectedService;
import com.kingdee.abi.core.exception.PersistentModelParseException;
import com.kingdee.abi.core.exception.PersistentModelTooModernException;
import com.kingdee.abi.dashboard.exception.DashboardException;
import com.kingdee.abi.dashboard.model.ReferenceMap;
import com.kingdee.abi.data.exception.ModelParseException;
import com.kingdee.abi.manage.domain.AbstractThemeManageDomain;
import com.kingdee.abi.preparedata.exception.PrepareDataException;
import com.kingdee.abi.publish.model.PublishPO;

public abstract class AbstractRefHandler extends AbstractInjectedService {
	private static final Map<String, List<ReferenceMap>> REFERENCES = new ConcurrentHashMap<>();

	protected RefTypeEnum refType;

	public void setRefType(RefTypeEnum refType) {
		this.refType = refType;
	}

	/**
	 * The references kept for one owner: a dashboard, a publication or a timed push.
	 */
	protected static List<ReferenceMap> getReferences(String ownerId) {
		return REFERENCES.computeIfAbsent(ownerId, key -> new CopyOnWriteArrayList<>());
	}

	protected static void removeReferences(String ownerId) {
		REFERENCES.remove(ownerId);
	}

	public static List<ReferenceMap> getAllReferences() {
		List<ReferenceMap> all = new ArrayList<>();
		REFERENCES.values().forEach(all::addAll);
		return all;
	}

	public abstract void saveOrUpdateReference(String dsbId, ReferenceMap refMap) throws DashboardException, AbstractIntegratedException, SQLException;

	public abstract void copyReference(String fromDsbId, String toDsbId, ReferenceMap refMap, List<AbstractThemeManageDomain.IFileRollback> rollbackCollector)
			throws AbstractIntegratedException, SQLException;

	public abstract void copyExecutionReference(String fromDsbId, String toDsbId, ReferenceMap refMap,
			List<AbstractThemeManageDomain.IFileRollback> rollbackCollector, int type)
			throws AbstractIntegratedException, SQLException, PersistentModelParseException, PersistentModelTooModernException;

	public abstract void deleteReference(String dsbId, ReferenceMap refMap) throws AbstractIntegratedException, SQLException;

	public abstract ReferenceMap createRefMap(String refToId) throws AbstractException;

	public abstract void addRefContent(Map<String, String> params, Map<String, Object> result) throws AbstractException;

	public abstract void createPublishedCarryDataDataSource(String tag, PublishPO publishPO, ReferenceMap referenceMap)
			throws PrepareDataException, ModelParseException, AbstractIntegratedException, SQLException, IOException;
}
