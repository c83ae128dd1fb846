/*
 * Builds the workbench tree of app-menu publications. The root group has id "0" at level 0, and
 * each folder of the user's app menu tree becomes a group node that carries the publications whose
 * path text matches that folder's path. loadGroupFolder fetches the menu tree and the publication
 * list, keeping only publications whose preset flag matches the filter, then walks the tree depth
 * first. Every node takes its matching publications out of that one shared list, so each
 * publication is attached only to the first node that claims it. Nodes with nothing published at
 * or below them are dropped.
 */
package kd.bos.mservice.abi.workbench.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;
import com.kingdee.abi.publish.model.PublishVO;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.workbench.domain.IGroupDomain;
import com.kingdee.abi.workbench.model.AbstractMenuNode;
import com.kingdee.abi.workbench.model.GroupEntityFilter;
import com.kingdee.abi.workbench.model.GroupFolderNode;
import com.kingdee.abi.workbench.model.PublishedNodeVO;
import com.kingdee.abi.workbench.utils.RefTypeConverter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.mservice.abi.publish.appmenu.dao.PublishAppMenuDao;
import kd.bos.mservice.abi.publish.appmenu.domain.AppMenuManageDomain;
import kd.bos.mservice.abi.publish.appmenu.exception.AppMenuException;
import kd.bos.mservice.abi.publish.appmenu.model.AbstractPublishAppMenuNode;
import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuFolderNode;
import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuLeafNode;

/**
 * <p>
 *     工作台中应用菜单发布目标类型获取领域对象
 * </p>
 */
public class AppMenuDomain implements IGroupDomain {

    /** 用户上下文对象 */
    private UserContext userContext;

    /** 数据库执行器 */
    private IDBExecutor dbExecutor;

    /** 事务管理器 */
    private ITransactionManagement tx;

    /**
     * Created lazily by getPublishAppMenuDao on the injected executor; read it through that
     * getter, because the field stays null until the first call.
     */
    private PublishAppMenuDao publishAppMenuDao;

    /**
     * Created lazily by getAppMenuManageDomain; code must go through that getter rather than read
     * the field directly.
     */
    private AppMenuManageDomain appMenuManageDomain;

    /**
     * <p>
     *     有参数构造器
     * </p>
     * @param userContext
     *          用户上下文对象
     * @param dbExecutor
     *          数据库执行器
     * @param tx
     *          事务管理器
     */
    public AppMenuDomain(UserContext userContext,
                                 IDBExecutor dbExecutor,
                                 ITransactionManagement tx) {
        this.userContext = userContext;
        this.dbExecutor = dbExecutor;
        this.tx = tx;
    }

    public PublishAppMenuDao getPublishAppMenuDao() {
        if (this.publishAppMenuDao == null) {
            this.publishAppMenuDao = new PublishAppMenuDao(this.dbExecutor);
        }
        return this.publishAppMenuDao;
    }

    public AppMenuManageDomain getAppMenuManageDomain() {
        if (this.appMenuManageDomain == null) {
            this.appMenuManageDomain = new AppMenuManageDomain(userContext,
                    tx, dbExecutor, null);
        }
        return this.appMenuManageDomain;
    }

    @Override
    public GroupFolderNode<AbstractMenuNode> loadGroupFolder(GroupEntityFilter filter) throws AbstractException, SQLException {

        GroupFolderNode<AbstractMenuNode> rootNode = new GroupFolderNode<>();
        rootNode.setGroupId("0");
        rootNode.setParentId(null);
        rootNode.setLevel(0);

        // The menu tree is loaded for the filter's user id, while loadAllPublishInfos queries with
        // the user id held in the context.
        PublishAppMenuFolderNode appMenuTree = this.getAppMenuManageDomain().getAppMenuTreeForWorkbench(filter.getUserId());

        // This list is mutable, and later steps remove entries from it as tree nodes claim them.
        List<PublishVO> allPublishInfos = this.loadAllPublishInfos(filter.isPreset());

        List<AbstractPublishAppMenuNode> children = appMenuTree.getChildren();
        // Top-level entries become groups at level 1 under the root id "0"; at this level only
        // folder nodes are turned into groups.
        List<GroupFolderNode<AbstractMenuNode>> childrenGroupFolder = getChildrenGroup("0", children,allPublishInfos);

        rootNode.setChildren(childrenGroupFolder);
        return rootNode;
    }


    /**
     * <p>
     *     加载当前用户可见的所有应用菜单发布信息，只保留预置状态与参数一致的。
     * </p>
     *
     * @return  返回过滤后的应用菜单发布信息。
     * @throws AppMenuException 查询数据库出错时抛出本异常。
     */
    public List<PublishVO> loadAllPublishInfos(boolean isPresetPublish) throws AbstractIntegratedException, AppMenuException{
        // Publications are queried for the context user together with the role ids returned by
        // IntegratedHelper. An SQLException is rethrown as AppMenuException, keeping its message
        // and cause.
        try {


            String userId = this.userContext.getUserId();
            Set<String> userRoleIds = IntegratedHelper.getUserRoleIds();

            List<PublishVO> list = this.getPublishAppMenuDao().getAllAppMenuPublishForWorkbench(userId, userRoleIds);

            // 把不是需要的类别的数据去掉
            Iterator<PublishVO> iterator = list.iterator();
            while (iterator.hasNext()) {
                PublishVO vo = iterator.next();
                // Filters in place, so the returned list is the DAO's own list minus entries whose
                // preset flag differs from the argument.
                if (vo.isPreset() != isPresetPublish) {
                    iterator.remove();
                }
            }

            return list;

        } catch (SQLException e) {
            throw new AppMenuException(e.getMessage(), e);
        }
    }


    /**
     * Each folder child is built at level 1 under parentId; a null result means the folder had
     * nothing published, so it is skipped.
     */
    private List<GroupFolderNode<AbstractMenuNode>> getChildrenGroup(String parentId, List<AbstractPublishAppMenuNode> cloudList, List<PublishVO> allPublishInfos) {
        List<GroupFolderNode<AbstractMenuNode>> publishedGroupList = new ArrayList<>(cloudList.size());
        for (AbstractPublishAppMenuNode vo : cloudList) {
            if (vo instanceof PublishAppMenuFolderNode) {
                PublishAppMenuFolderNode cloud = ((PublishAppMenuFolderNode) vo);
                GroupFolderNode<AbstractMenuNode> child = buildPublishedGroupByLevel(cloud, parentId, 1,allPublishInfos);
                if (child != null) {
                    publishedGroupList.add(child);
                }
            }
        }
        return publishedGroupList;
    }

    private GroupFolderNode<AbstractMenuNode> buildPublishedGroupByLevel(PublishAppMenuFolderNode vo, String parentId, int level, List<PublishVO> allPublishInfos) {

        // Path text is used to match publications, and the group id comes from the single id that
        // belongs to this level. For example, cloud "c", app "a", level 2 gives path "c/a" and
        // group id "a".
        String pathText = this.getPathText(vo, level);
        String groupId = getGroupId(vo, level);

        GroupFolderNode<AbstractMenuNode> publishedGroup = new GroupFolderNode<>();
        publishedGroup.setGroupId(groupId);
        publishedGroup.setGroupName(vo.getDisplayName());
        publishedGroup.setParentId(parentId);
        publishedGroup.setLevel(level);

        // This runs before the children are built. Publications whose path equals this folder's
        // path are removed here first, so a child whose path text turns out identical gets none of
        // them. For example, a level-3 child with an empty appMenuId has path "c/a", the same as
        // its level-2 parent.
        List<AbstractMenuNode> publishedList = getPublishedMenuNodes(allPublishInfos, pathText); //  这里面会删除掉一部分发布信息
        List<GroupFolderNode<AbstractMenuNode>> children = buildChildrenNode(vo.getChildren(), groupId, level + 1, allPublishInfos);

        // A folder with no publications of its own and no surviving children returns null and is
        // pruned by its caller.
        if (publishedList.isEmpty() && children.isEmpty()) {
            return null;
        }
        // Empty lists are stored as null rather than as empty collections.
        publishedGroup.setChildren(children.isEmpty() ? null : children);
        publishedGroup.setPublishedList(publishedList.isEmpty() ? null : publishedList);
        return publishedGroup;
    }


    /**
     * Returns an immutable empty list for no children, so callers only read it. Folder items
     * recurse into full groups, leaf items become groups holding only publications, and an item of
     * neither type is skipped.
     */
    private List<GroupFolderNode<AbstractMenuNode>> buildChildrenNode(List<AbstractPublishAppMenuNode> children, String groupId, int level, List<PublishVO> allPublishInfos) {
        if (CollectionUtils.isEmpty(children)) {
            return Collections.emptyList();
        }
        List<GroupFolderNode<AbstractMenuNode>> list = new ArrayList<>(16);
        for (AbstractPublishAppMenuNode item : children) {
            if (item instanceof PublishAppMenuFolderNode) {
                PublishAppMenuFolderNode groupVO = (PublishAppMenuFolderNode) item;
                GroupFolderNode<AbstractMenuNode> child = buildPublishedGroupByLevel(groupVO, groupId, level, allPublishInfos);
                if (child != null) {
                    list.add(child);
                }
            }
            if (item instanceof PublishAppMenuLeafNode) {
                PublishAppMenuLeafNode menuVO = (PublishAppMenuLeafNode) item;
                GroupFolderNode<AbstractMenuNode> child = buildPublishedMenuByLevel(menuVO, groupId, level, allPublishInfos);
                if (child != null) {
                    list.add(child);
                }

            }
        }
        return list;
    }

    /**
     * A leaf becomes a group node without children. It is returned only when at least one
     * publication's path text equals the leaf's path at this level; otherwise it returns null.
     */
    private GroupFolderNode<AbstractMenuNode> buildPublishedMenuByLevel(PublishAppMenuLeafNode vo, String parentId, int level, List<PublishVO> allPublishInfos) {

        String pathText = this.getPathText(vo, level);
        String groupId = getGroupId(vo, level);

        List<AbstractMenuNode> publishedList = getPublishedMenuNodes(allPublishInfos, pathText); //  这里面会删除掉一部分发布信息
        if (publishedList.isEmpty()) {
            return null;
        }

        GroupFolderNode<AbstractMenuNode> publishedGroup = new GroupFolderNode<>();
        publishedGroup.setGroupId(groupId);
        publishedGroup.setGroupName(vo.getDisplayName());
        publishedGroup.setParentId(parentId);
        publishedGroup.setLevel(level);
        publishedGroup.setPublishedList(publishedList);
        return publishedGroup;
    }

    /**
     * Moves matching entries out of the caller's list and into the result. Because they are
     * removed, later nodes can no longer match them, so the first node with a given path takes all
     * of its publications.
     */
    private List<PublishVO> getPublishInfosByPath(List<PublishVO> allPublishInfos, String pathText) {
        Iterator<PublishVO> iter = allPublishInfos.iterator();
        List<PublishVO> list = new ArrayList<>(16);
        while (iter.hasNext()) {
            PublishVO vo = iter.next();
            if (vo.getPathText().equals(pathText)) {
                iter.remove();
                list.add(vo);
            }
        }
        return list;
    }

    /**
     * Converts each claimed publication into a workbench node in list order, and returns an
     * immutable empty list when none match.
     */
    private List<AbstractMenuNode> getPublishedMenuNodes(List<PublishVO> allPublishInfos, String pathText) {
        List<PublishVO> publishVOS = getPublishInfosByPath(allPublishInfos, pathText);
        if (CollectionUtils.isEmpty(publishVOS)) {
            return Collections.emptyList();
        }
        List<AbstractMenuNode> ret = new ArrayList<>(publishVOS.size());
        for (PublishVO vo : publishVOS) {
            AbstractMenuNode node = createPublishedMenuNode(vo);
            ret.add(node);
        }
        return ret;
    }

    private AbstractMenuNode createPublishedMenuNode(PublishVO vo) {
        PublishedNodeVO nodeVO = new PublishedNodeVO();
        nodeVO.setId(vo.getId());
        nodeVO.setName(vo.getName());
        nodeVO.setSchemaId(vo.getSchemaId());
        nodeVO.setSource(vo.getPublishSourceType());
        // The ref type is derived from both the publish target type and the publish source type.
        nodeVO.setRefType(RefTypeConverter.getRefType(vo.getPublishTargetType(), vo.getPublishSourceType()));
        nodeVO.setPreset(vo.isPreset());
        nodeVO.setPublishTime(vo.getCreateFormatTime());

        // If the publisher name lookup fails, the error is logged and the publish user is left
        // unset; the node is still returned.
        try {
            nodeVO.setPublishUser(IntegratedHelper.getUserName(vo.getCreatorId()));
        } catch (IntegratedRuntimeException e) {
            LogUtil.error("getUserName error, e", e);
        }

        return nodeVO;
    }


    /**
     * Joins cloudId with appId, appMenuId and appMenuId2, separated by '/', each added only when
     * it is non-empty and the level is high enough. For example, ids "c", "a", "m", "n" give "c"
     * at level 1, "c/a/m" at level 3 and "c/a/m/n" at level 4. An empty id is skipped, so its path
     * stays the same as its parent's.
     */
    public String getPathText(AbstractPublishAppMenuNode node, int level) {
        String cloudId = node.getCloudId();
        String appId = node.getAppId();
        String appMenuId = node.getAppMenuId();
        String appMenuId2 = node.getAppMenuId2();
        StringBuilder builder = new StringBuilder();

        builder.append(cloudId);

        if (appId != null && !"".equals(appId) && level > 1) {
            builder.append('/');
            builder.append(appId);
        }

        if (appMenuId != null && !"".equals(appMenuId) && level > 2) {
            builder.append('/');
            builder.append(appMenuId);
        }

        if (appMenuId2 != null && !"".equals(appMenuId2) && level > 3) {
            builder.append('/');
            builder.append(appMenuId2);
        }
        return builder.toString();
    }

    /**
     * Returns the one id that matches the level: cloud id at level 1, app id at 2, menu id at 3
     * and second menu id at 4. It returns null when that id is null or empty, or when the level
     * falls outside 1 to 4.
     */
    public String getGroupId(AbstractPublishAppMenuNode node, int level) {
        String cloudId = node.getCloudId();
        String appId = node.getAppId();
        String appMenuId = node.getAppMenuId();
        String appMenuId2 = node.getAppMenuId2();

        if (cloudId != null && !"".equals(cloudId) && level == 1) {
            return cloudId;
        }

        if (appId != null && !"".equals(appId) && level == 2) {
            return appId;
        }

        if (appMenuId != null && !"".equals(appMenuId) && level == 3) {
            return appMenuId;
        }

        if (appMenuId2 != null && !"".equals(appMenuId2) && level == 4) {
            return appMenuId2;
        }

        return null;
    }
}
