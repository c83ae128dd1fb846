/*
 * Converts between a published app-menu reference's id and its path form, and rewrites persisted
 * reference values between the two through the base class using the appmenu type. Path-to-id
 * lookups go to the publish-info DAO with the dashboard source. For the JSON path form they fall
 * back to scanning app-menu publishes that the current user or their roles can reach. Id-to-path
 * builds a PathModel whose namespace depends on whether the publish is preset, and createEmptyPath
 * builds a placeholder path whose group name is a hand-built JSON object of localized deleted
 * texts. Both DAOs are created lazily from the inherited executor.
 */
package kd.bos.mservice.abi.publish.appmenu.refhandler;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.common.namespace.NameSpace;
import com.kingdee.abi.common.ref.AbstractSwitchPathAndIdHandler;
import com.kingdee.abi.common.ref.model.PathModel;
import com.kingdee.abi.common.ref.model.RefTypeEnum;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.model.PublishSourceEnum;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.JsonUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.mservice.abi.publish.appmenu.dao.PublishAppMenuDao;
import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuBO;

public class AppMenuSwitchPathAndIdHandler extends AbstractSwitchPathAndIdHandler {

    private PublishInfoDao publishInfoDao;
    private PublishAppMenuDao publishAppMenuDao;

    public AppMenuSwitchPathAndIdHandler(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) {
        super(userContext, tx, dbExecutor);
    }

    private PublishInfoDao getPublishInfoDao() {
        if (publishInfoDao == null) {
            // Created on first use with the inherited executor and reused afterwards; the app-menu
            // DAO below follows the same pattern.
            publishInfoDao = new PublishInfoDao(dbExecutor);
        }
        return publishInfoDao;
    }

    private PublishAppMenuDao getPublishAppMenuDao() {
        if (publishAppMenuDao == null) {
            publishAppMenuDao = new PublishAppMenuDao(dbExecutor);
        }
        return publishAppMenuDao;
    }

    /**
     * 根据路径和名称获取引用id
     * 
     * @param refPath 路径
     * @param name 名称
     * @param userId 用户id
     * @return 发布id
     */
    public String switchRefPathToId(String refPath, String name, String userId) throws AbstractIntegratedException,
            SQLException {
        // The leading 0 and the dashboard source are fixed lookup arguments. Unlike the JSON
        // overload, no admin substitution or permission fallback is applied, so a miss returns
        // whatever loadPublishId gives.
        return getPublishInfoDao().loadPublishId(0, name, refPath, PublishSourceEnum.dashboard.toString(), userId);
    }

    public String switchRefIdToPath(String refToId, String userId) throws AbstractIntegratedException, SQLException {
        PublishPO publishPO = getPublishInfoDao().getPublishInfoByInfoId(refToId);
        if (publishPO != null) {
            // Preset publishes map to the system namespace and all others to user; the encoded
            // JSON has the same form that switchRefPathToId(String, String) decodes.
            String nameSpace = publishPO.isPreset() ? NameSpace.system.toPersistance() : NameSpace.user
                    .toPersistance();
            PathModel pathModel = new PathModel();
            pathModel.setNameSpace(nameSpace);
            pathModel.setGroupName(publishPO.getPath());
            pathModel.setName(publishPO.getName());
            return JsonUtil.encodeToString(pathModel);
        }
        // Null when no publish record matches refToId.
        return null;
    }

    /**
     * 替换引用数值的持久化为引用id
     * 
     * @param refPath 路径
     * @param refId 引用id
     * @param userId 用户id
     */
    @Override
    public void replacePersistentPathToId(String refPath, String refId, String userId) throws SQLException,
            AbstractIntegratedException {
        // Both replace methods pass appmenu, not appmenu_qing, to the base update.
        updateRefPathToId(RefTypeEnum.appmenu, refPath, refId, userId);
    }

    /**
     * 替换引用数值的持久化为引用路径
     * 
     * @param refPath 路径
     * @param refToId 引用id
     * @param userId 用户id
     */
    @Override
    public void replacePersistentIdToPath(String refPath, String refToId, String userId) throws SQLException,
            AbstractIntegratedException {
        updateRefIdToPath(RefTypeEnum.appmenu, refPath, refToId, userId);
    }

    /**
     * 判断引用的发布是否为预置
     * 
     * @param refToId 引用id
     */
    public boolean RefIsPreset(String refToId) throws AbstractIntegratedException, SQLException {
        PublishPO publishInfo = getPublishInfoDao().getPublishInfoByInfoId(refToId);
        if (publishInfo != null) {
            return publishInfo.isPreset();
        }
        return false;
    }

    /**
     * 将 JSON 形式的路径转换为发布id，找不到时按当前用户有权限的应用菜单查找
     */
    public String switchRefPathToId(String fullPath, String userId) throws AbstractIntegratedException, SQLException {
        PathModel pathModel = (PathModel) JsonUtil.decodeFromString(fullPath, PathModel.class);
        // A path that does not decode yields null before any lookup.
        if (pathModel == null) {
            return null;
        }
        // 应用菜单引用支持设计时管理员获取，改为管理员账号获取
        if (NameSpace.system.toPersistance().equals(pathModel.getNameSpaceWithSign())
                && IntegratedHelper.isCurrentUserInQingAdminRole()) {
            // The swap needs both a system namespace and the admin role; a non-admin asking for a
            // system path keeps their own id.
            userId = IntegratedHelper.getPresetUserId();
        }
        String publishName = pathModel.getName();
        String groupName = pathModel.getGroupName();
        String publishId = getPublishInfoDao().loadPublishId(0, publishName, groupName,
                PublishSourceEnum.dashboard.toString(), userId);
        if (publishId == null) {
            // The fallback uses the context user rather than userId, so it behaves the same
            // whether or not the admin swap above was applied.
            publishId = getAuthorizedPublishId(groupName, publishName);
        }
        return publishId;
    }

    /**
     * 创建表示云、应用和发布已被删除的空路径，每次都会重新创建
     * 
     * @return path
     */
    public String createEmptyPath() {
        PathModel pathModel = new PathModel();
        pathModel.setNameSpace(NameSpace.user.toPersistance());
        String cloudHasDeleted = Messages.getMLS(userContext, "cloudHasDeleted", "云被删除",
                Messages.ProjectName.ABI_THEME);
        String appHasDeleted = Messages
                .getMLS(userContext, "appHasDeleted", "应用被删除", Messages.ProjectName.ABI_THEME);
        // Each localized text fills both the id and the number of its level; for example, cloudId
        // and cloudNumber both hold the cloud-deleted text.
        String groupName = createGroupName(cloudHasDeleted, cloudHasDeleted, appHasDeleted, appHasDeleted);
        pathModel.setGroupName(groupName);
        pathModel.setName(getPublishHasDeleted());
        return JsonUtil.encodeToString(pathModel);
    }

    /**
     * 在当前用户有权限的应用菜单发布中，按单据分组和单据名称查找发布id
     * 
     * @param groupName 单据分组
     * @param publishName 单据名称
     */
    private String getAuthorizedPublishId(String groupName, String publishName) throws AbstractIntegratedException,
            SQLException {
        // 防止空指针
        if (groupName == null || publishName == null) {
            return null;
        }
        String publishId = null;
        String userId = userContext.getUserId();
        Set<String> userRoleIds = IntegratedHelper.getUserRoleIds();
        // The scope argument all is passed as-is. The first matching entry with a non-null
        // publishId wins, so the order of the returned list decides among duplicates.
        List<PublishAppMenuBO> appMenuBOs = getPublishAppMenuDao().getAllAppMenuPublishForDsb(
                userId,
                userRoleIds, "all");
        for (PublishAppMenuBO appMenuBO : appMenuBOs) {
            // 同分组名称 和 同单据名称
            if (!groupName.equals(appMenuBO.getPath()) || !publishName.equals(appMenuBO.getQingMenuName())) {
                continue;
            }
            Map<String, String> formParams = appMenuBO.getFormParams();
            if (formParams == null) {
                continue;
            }
            // An entry that matches on both fields but has no publishId is skipped, and the scan
            // continues.
            publishId = formParams.get("publishId");
            if (publishId != null) {
                break;
            }
        }
        return publishId;
    }

    private String createGroupName(String cloudId, String cloudNumber, String appId, String appNumber) {
        StringBuilder sb = new StringBuilder();
        // Values are appended verbatim with no escaping; for example, createGroupName with A, A,
        // B, B gives {"cloudId":"A","cloudNumber":"A","appId":"B","appNumber":"B"}.
        sb.append("{\"cloudId\":\"").append(cloudId).append("\",\"cloudNumber\":\"").append(cloudNumber)
                .append("\",\"appId\":\"").append(appId).append("\",\"appNumber\":\"").append(appNumber)
                .append("\"}");
        return sb.toString();
    }

}
