/*
 * Stores the app-menu entry behind each publish and keeps model references in step with it. On
 * save and update, the publish record's path field is read as JSON describing the menu location
 * and written through PublishAppMenuDao; on delete, the menu row is removed. For non-dashboard
 * sources, save and update then call updateRefToId, which for subject sources swaps stored path
 * references to the publish ID, while delete swaps them back through updateRefFullPath. The DAO
 * and the path/ID handler are built lazily from the base class's user context, transaction and
 * executor and then reused. SQL failures in the DAO become PublishException, while failures while
 * swapping references are only logged.
 */
package kd.bos.mservice.abi.publish.appmenu.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.common.namespace.NameSpace;
import com.kingdee.abi.common.ref.ISwitchPathAndIdHandler;
import com.kingdee.abi.common.ref.model.PathModel;
import com.kingdee.abi.publish.exception.PublishException;
import com.kingdee.abi.publish.model.AbstractPublishSourceModel;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.model.PublishSourceEnum;
import com.kingdee.abi.publish.target.AbstractPublishTargetDomain;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.mservice.abi.publish.appmenu.dao.PublishAppMenuDao;
import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuPO;
import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuVO;
import kd.bos.mservice.abi.publish.appmenu.refhandler.AppMenuSwitchPathAndIdHandler;
import kd.bos.mservice.abi.publish.appmenu.util.AppMenuUtil;

public class AppMenuPublishTargetDomain extends AbstractPublishTargetDomain {

	// 应用仪表板发布的应用菜单对应的图标
	private static final String PUBLISH_APPMENU_DSD_IMGURL = "kdfont kdfont-yibiaoban";

	// 应用分析发布的应用菜单对应的图标
	private static final String PUBLISH_APPMENU_DATAANALYSIS_IMGURL = "kdfont kdfont-shujufenxi";
	
	//应用报表发布的应用菜单对应的图标
	private static final String PUBLISH_APPMENU_EXTREPORT_IMGURL = "kdfont kdfont-kuozhanbaobiao";

	/**
	 * Stays null until getPublishAppMenuDao first runs, so other code reaches it only through that
	 * getter.
	 */
	private PublishAppMenuDao publishAppMenuDao;

	/**
	 * Shared by both reference-swap methods and built lazily from the base class's user context,
	 * transaction and database executor.
	 */
	private ISwitchPathAndIdHandler switchPathAndIdHandler;

	private PublishAppMenuDao getPublishAppMenuDao() {
		if (this.publishAppMenuDao == null) {
			this.publishAppMenuDao = new PublishAppMenuDao(dbExecutor);
		}
		return this.publishAppMenuDao;
	}

	public ISwitchPathAndIdHandler getSwitchPathAndIdHandler() {
		if (this.switchPathAndIdHandler == null) {
			this.switchPathAndIdHandler = new AppMenuSwitchPathAndIdHandler(userContext, tx, dbExecutor);
		}
		return this.switchPathAndIdHandler;
	}

	public AppMenuPublishTargetDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor,
			IScheduleEngine scheduleEngine) {
		super(userContext, tx, dbExecutor, scheduleEngine);
	}

	/**
	 * Here the publish path does not hold a folder path but a JSON document describing the target
	 * menu.
	 */
	@Override
	public PublishPO savePublish(String tag, PublishSourceEnum publishSourceEnum, PublishPO publishInfo,
			List<AbstractPublishSourceModel> abstractPublishSourceModelList)
			throws AbstractIntegratedException, PublishException {
		// 发布时，会调用保存发布接口，需要将选择的内容保存到应用菜单中
		String publishAppMenuString = publishInfo.getPath(); // 发布时路径中保存应用菜单相关信息的json
		String publishId = publishInfo.getId(); // 发布ID

		// The JSON must decode to a PublishAppMenuPO. The publish ID is then set on it so the
		// saved menu row links back to this publish record.
		PublishAppMenuPO po = (PublishAppMenuPO) JsonUtil.decodeFromString(publishAppMenuString,
				PublishAppMenuPO.class);
		//发布包括：分析主题发布、应用仪表板发布
		po.setPublishId(publishId);
		// Dashboards get the dashboard icon, and every other source gets the analysis icon. The
		// path-to-ID swap that follows only acts on subject sources, so any other non-dashboard
		// source just receives the icon.
		if (publishSourceEnum == PublishSourceEnum.dashboard) {
			// 应用仪表板发布，设置图标
			po.setImgUrl(PUBLISH_APPMENU_DSD_IMGURL);
		} else {
			// 分析主题发布，设置图标
			po.setImgUrl(PUBLISH_APPMENU_DATAANALYSIS_IMGURL);
			// 修改引用中的路径为ID
			updateRefToId(publishInfo);
		}
		// The reference swap above has already run outside this try, and it logs its own SQL
		// errors. A failed swap therefore does not stop the menu row from being saved.
		try {
			getPublishAppMenuDao().save(po);
			return publishInfo;
		} catch (SQLException e) {
			throw new PublishException(e);
		}
	}

	/**
	 * The menu row is deleted first. Because the reference restore sits in the same try, a
	 * SQLException from the delete skips restoring references.
	 */
	@Override
	public void deletePublish(PublishPO info) throws AbstractIntegratedException, PublishException {
		try {
			getPublishAppMenuDao().deleteAppMenuInfo(info.getId());
			//修改引用中的ID为路径
			if (info.getPublishSourceType() != PublishSourceEnum.dashboard) {
				updateRefFullPath(info);
			}
		} catch (SQLException e) {
			throw new PublishException(e);
		}
	}

	/**
	 * Decodes the path JSON the same way savePublish does but does not set an icon. The DAO update
	 * runs before the reference swap, so a failed update leaves references unchanged.
	 */
	@Override
	public void updatePublish(int updateType, PublishPO publishInfoNew)
			throws AbstractIntegratedException, PublishException {
		String path = publishInfoNew.getPath();
		PublishAppMenuPO po = (PublishAppMenuPO) JsonUtil.decodeFromString(path, PublishAppMenuPO.class);
		po.setPublishId(publishInfoNew.getId());
		try {
			getPublishAppMenuDao().updateAppMenuInfo(po);
			//更新引用为ID
			if (publishInfoNew.getPublishSourceType() != PublishSourceEnum.dashboard) {
				updateRefToId(publishInfoNew);
			}
		} catch (SQLException e) {
			throw new PublishException(e);
		}
	}

	/**
	 * 更新引用中的ID为路径
	 * 
	 * @param publishInfo
	 * @throws AbstractIntegratedException
	 */
	private void updateRefFullPath(PublishPO publishInfo) throws AbstractIntegratedException {
		// Builds the same PathModel that updateRefToId builds (user namespace, path as group,
		// publish name). Only its JSON form is swapped back from the publish ID, and only for
		// subject sources.
		try {
			String publishId = publishInfo.getId();
			PathModel pathModel = new PathModel();
			pathModel.setNameSpace(NameSpace.user.toPersistance());
			pathModel.setGroupName(publishInfo.getPath());
			pathModel.setName(publishInfo.getName());

			// 将引用中的发布ID替换回路径
			if (PublishSourceEnum.subject == publishInfo.getPublishSourceType()) {
				ISwitchPathAndIdHandler switchPathAndIdHandler = getSwitchPathAndIdHandler();
				switchPathAndIdHandler.replacePersistentIdToPath(JsonUtil.encodeToString(pathModel), publishId, null);
			}
		} catch (SQLException e) {
			// 引用更新失败只记录日志，不向上抛出
			LogUtil.error("update ref error");
		}
	}

	/**
	 * 更新引用中的路径为ID
	 * 
	 * @param publishInfo
	 * @throws AbstractIntegratedException
	 */
	private void updateRefToId(PublishPO publishInfo) throws AbstractIntegratedException {
		try {
			// Example: path "a/b" and name "s" give fullPath "a/b/s" and "<user namespace>/a/b/s".
			// Each of these, plus the PathModel JSON, is replaced by the publish ID, passing the
			// current user's ID.
			if (PublishSourceEnum.subject == publishInfo.getPublishSourceType()) {
				ISwitchPathAndIdHandler switchPathAndIdHandler = getSwitchPathAndIdHandler();
				String publish = publishInfo.getId();
				String fullPath = publishInfo.getPath() + "/" + publishInfo.getName();
				// 同时替换带命名空间前缀的路径
				String fullPathWithNameSpace = NameSpace.user.toPersistance() + "/" + fullPath;
				PathModel pathModel = new PathModel();
				pathModel.setNameSpace(NameSpace.user.toPersistance());
				pathModel.setGroupName(publishInfo.getPath());
				pathModel.setName(publishInfo.getName());
				switchPathAndIdHandler.replacePersistentPathToId(fullPath, publish, userContext.getUserId());
				switchPathAndIdHandler.replacePersistentPathToId(fullPathWithNameSpace, publish, userContext.getUserId());
				switchPathAndIdHandler.replacePersistentPathToId(JsonUtil.encodeToString(pathModel), publish, userContext.getUserId());
			}
		} catch (SQLException e) {
			// 引用更新失败只记录日志，不向上抛出
			LogUtil.error("update ref error");
		}
	}

	/**
	 * Overwriting is treated as an in-place update of the existing menu row and its references.
	 */
	@Override
	public void overwritePublish(String tag, int updateType, PublishPO publishInfoNew,
			List<AbstractPublishSourceModel> abstractPublishSourceModelList)
			throws AbstractIntegratedException, PublishException {
		updatePublish(updateType, publishInfoNew);
	}

	/**
	 * An app-menu target has no folder tree to create, so the given path ID is returned unchanged.
	 */
	@Override
	public String loadOrCreatePath(String userId, String pathId, String pathName)
			throws AbstractIntegratedException, SQLException {
		// 直接返回路径ID
		return pathId;
	}

	/**
	 * The display name comes only from the menu row stored for publishId. The result is the
	 * localized "appMenu" label, then " : ", then the location built from the cloud, app and two
	 * menu IDs.
	 */
	@Override
	public String loadPathNameByPath(String path, String publishId) throws AbstractIntegratedException, SQLException {
		// 查询发布包关联的菜单信息
		PublishAppMenuVO publishAppMenuVO = getPublishAppMenuDao().getAppQingMenuByPublishId(publishId);
		String cloundId = publishAppMenuVO.getCloudId();
		String appId = publishAppMenuVO.getAppId();
		String appMenuId = publishAppMenuVO.getAppMenuId();
		String appMenuId2 = publishAppMenuVO.getAppMenuId2();

		String fullPathName = AppMenuUtil.getPublishFullPathNameWithoutTailSeparator(cloundId, appId,
				appMenuId, appMenuId2);

		return Messages.getMLS(userContext, "appMenu", "应用菜单",
				Messages.ProjectName.ABI_THEME) + " : " + fullPathName;

	}

	/**
	 * An empty set returns the immutable empty map without querying the database.
	 */
	@Override
	public Map<String, Object> loadPublishVOByIdOrPaths(Set<String> publishIds)
			throws SQLException, AbstractIntegratedException {
		if (CollectionUtils.isEmpty(publishIds)) {
			return Collections.emptyMap();
		}
		return getPublishAppMenuDao().getAppQingMenuByPublishIds(publishIds);
	}

	/**
	 * The path ID also serves as the path name here.
	 */
	@Override
	public String loadPathNamePOByPathId(String pathId)
			throws AbstractIntegratedException, SQLException {
		return pathId;
	}
}
