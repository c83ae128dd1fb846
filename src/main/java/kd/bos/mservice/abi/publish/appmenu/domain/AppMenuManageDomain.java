/*
 * Builds app-menu trees four levels deep (cloud, app, menu, second-level menu) from DAO row lists,
 * loads publish records under those paths, and writes operation logs for app-menu publish folders.
 * Each tree builder calls one DAO query per level for each parent row, turns ids into display
 * names through IntegratedHelperImpl, and nests folder nodes with leaf nodes at the bottom. The
 * three DAOs are created on first use and share the inherited dbExecutor. The workbench path
 * builds a permission tree, loads publishes, swaps each publisher id for a name, then hides and
 * sorts both using the current user's saved order. Most entry points wrap SQLException and
 * PublishException in AppMenuException, though a few declare SQLException directly.
 */
package kd.bos.mservice.abi.publish.appmenu.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;
import com.kingdee.abi.manage.dao.IThemeDao;
import com.kingdee.abi.manage.dao.impl.ThemeDaoImpl;
import com.kingdee.abi.oplog.model.OpLogActionType;
import com.kingdee.abi.oplog.model.OpLogBO;
import com.kingdee.abi.publish.domain.AbstractPublishManageDomain;
import com.kingdee.abi.publish.domain.IRefPublishDomain;
import com.kingdee.abi.publish.exception.PublishException;
import com.kingdee.abi.publish.exception.PublishSameSourceNameDuplicateException;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.model.PublishVO;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.FillModelInfoUtils;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.MapUtils;
import com.kingdee.abi.util.OpLogUtil;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.pagination.PaginationRequestData;
import com.kingdee.abi.util.pagination.PaginationUtil;
import com.kingdee.abi.workbench.dao.WorkbenchPublishOrderDao;
import com.kingdee.abi.workbench.model.WorkbenchPublishOrder;
import com.kingdee.abi.workbench.sort.AbstractWorkbenchPublishOrderComparator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.mservice.abi.dashboard.AppmenuPublishInfoWithPersonName;
import kd.bos.mservice.abi.publish.appmenu.dao.PublishAppMenuDao;
import kd.bos.mservice.abi.publish.appmenu.exception.AppMenuException;
import kd.bos.mservice.abi.publish.appmenu.model.AbstractPublishAppMenuNode;
import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuBO;
import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuFolderNode;
import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuLeafNode;
import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuPO;
import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuVO;
import kd.bos.mservice.abi.publish.appmenu.util.AppMenuUtil;
import kd.bos.mservice.abi.publish.oplog.PublishOpLogEnum;
import kd.bos.mservice.abi.util.IntegratedHelperImpl;

/**
 * Domain service for publishes that live in the app-menu directory; it inherits the shared publish
 * handling (publish info DAO, permission filling) from AbstractPublishManageDomain.
 */
public class AppMenuManageDomain
        extends AbstractPublishManageDomain
        implements IRefPublishDomain {

    /**
     * Null until the matching getter first runs; each getter then keeps one instance built on the
     * inherited dbExecutor, so members read DAOs only through the getters.
     */
    private PublishAppMenuDao publishAppMenuDao;
    private IThemeDao themeDao;
    private WorkbenchPublishOrderDao workbenchPublishOrderDao;

    /**
     * Only hands the context, transaction manager, executor and scheduler to the superclass; no
     * DAO is built here.
     */
    public AppMenuManageDomain(UserContext userContext,
                               ITransactionManagement tx,
                               IDBExecutor dbExecutor,
                               IScheduleEngine scheduleEngine) {
        super(userContext, tx, dbExecutor, scheduleEngine);
    }

    /**
     * Built lazily on the same dbExecutor as the other DAOs and kept for later calls.
     */
    public IThemeDao getThemeDao() {
        if (null == themeDao) {
            themeDao = new ThemeDaoImpl(dbExecutor);
        }
        return themeDao;
    }

    /**
     * Protected so subclasses can reuse or replace the lazily created DAO.
     */
    protected PublishAppMenuDao getPublishAppMenuDao() {
        if (null == publishAppMenuDao) {
            publishAppMenuDao = new PublishAppMenuDao(dbExecutor);
        }
        return publishAppMenuDao;
    }

    private WorkbenchPublishOrderDao getWorkbenchPublishOrderDao() {
        if (null == workbenchPublishOrderDao) {
            workbenchPublishOrderDao = new WorkbenchPublishOrderDao(dbExecutor);
        }
        return workbenchPublishOrderDao;
    }

    /**
     * Restricts the menu to what the current user and their role ids may see; SQLException is
     * rethrown as AppMenuException with the same message and cause.
     */
    public List<PublishAppMenuBO> getAppQingMenu(String appId)
            throws AbstractIntegratedException, AppMenuException {

        try {
            Set<String> userRoleIds = IntegratedHelper.getUserRoleIds();
            return this.getPublishAppMenuDao().getAppQingMenu(appId, this.userContext.getUserId(), userRoleIds);
        } catch (SQLException e) {
            throw new AppMenuException(e.getMessage(), e);
        }
    }

    /**
     *
     * @param spaceId
     *            按空间加载时使用的空间
     * @param showAll
     *            是否加载全部目录，否则按空间加载
     * @param excludeEmpty
     *            是否过滤没有发布的目录
     * @param forceLoadAll
     *            是否强制按管理员权限加载
     * @throws AbstractIntegratedException
     * @throws AppMenuException
     */
    public PublishAppMenuFolderNode getAppMenuTree(String spaceId, boolean showAll, boolean excludeEmpty, boolean forceLoadAll)
            throws AbstractIntegratedException, AppMenuException
    {
        try {

            // forceLoadAll alone makes this true, but the flag only reaches the DAO in the showAll
            // branches. For example, showAll=false and forceLoadAll=true gives true, yet the
            // space-based queries never receive it.
            boolean isQingAdminRole = (showAll && IntegratedHelper.isCurrentUserInQingAdminRole()) || forceLoadAll;
            PublishAppMenuFolderNode root = new PublishAppMenuFolderNode();
            @SuppressWarnings("unchecked")
            // 取云列表
            List<PublishAppMenuPO> cloudList = showAll ? this.getPublishAppMenuDao().getALLCloudList(isQingAdminRole)
                    : this.getPublishAppMenuDao().getCloudListBySpace(spaceId);
            // Holds one folder node per kept cloud, in the order the DAO returned the clouds.
            List<AbstractPublishAppMenuNode> cloudRoots = new ArrayList<AbstractPublishAppMenuNode>(cloudList.size());
            // These four sets are filled only when excludeEmpty is set; otherwise they stay empty,
            // and every check against them is guarded by excludeEmpty, so nothing is filtered out.
            Set<String> cloudIds = new HashSet<String>(8);
            Set<String> appIds = new HashSet<String>(8);
            Set<String> appMenuIds = new HashSet<String>(8);
            Set<String> appMenuId2s = new HashSet<String>(8);
            // 需要过滤没有发布的目录
            if (excludeEmpty) {
                this.getPublishAppMenuDao().collectNotEmptyByCloudId(cloudIds, appIds, appMenuIds, appMenuId2s);
            }
            // For each cloud the DAO is queried once for its apps, then once per app for menus and
            // once per menu for second-level menus. The tree therefore costs one query per node
            // above the leaves.
            for (PublishAppMenuPO cloud : cloudList) {
                List<AbstractPublishAppMenuNode> appNodes;
                PublishAppMenuFolderNode cloudRoot;
                List<PublishAppMenuPO> appList;
                String appName;
                String cloudId = cloud.getCloudId();
                // 需要过滤没有发布的目录
                if (excludeEmpty && !cloudIds.contains(cloudId)) {
                    continue;
                }
                // Names come from IntegratedHelperImpl rather than the row, so the display name
                // follows the id lookup.
                String cloudName = IntegratedHelperImpl.getCloudNameById(cloudId);
                // 云
                cloudRoot = new PublishAppMenuFolderNode();
                // 取应用列表
                appList = showAll ? this.getPublishAppMenuDao().getAllAppList(cloudId, isQingAdminRole)
                        : this.getPublishAppMenuDao().getAppListBySpace(cloudId, spaceId);
                // Sized to the app rows even though some may be skipped by the non-empty filter.
                appNodes = new ArrayList<AbstractPublishAppMenuNode>(appList.size());
                for (PublishAppMenuPO app : appList) {
                    List<AbstractPublishAppMenuNode> childNode;
                    List<PublishAppMenuPO> appMenuList;
                    List<AbstractPublishAppMenuNode> childNode2;
                    List<PublishAppMenuPO> appMenuList2;
                    String appMenuName;
                    PublishAppMenuFolderNode folderNode;
                    String appMenuId;
                    String appId;
                    PublishAppMenuFolderNode folderNode2;
                    childNode = new ArrayList<AbstractPublishAppMenuNode>();
                    appId = app.getAppId();
                    // 需要过滤没有发布的目录
                    if (excludeEmpty && !appIds.contains(appId)) {
                        continue;
                    }
                    // The app name is looked up only after the filter, so skipped apps cost no
                    // lookup.
                    appName = IntegratedHelperImpl.getAppNameById(appId);
                    // 取应用菜单列表
                    appMenuList = showAll ? this.getPublishAppMenuDao().getAllDesignAppQingMenu(cloudId, appId, isQingAdminRole)
                            : this.getPublishAppMenuDao().getDesignAppQingMenuBySpace(cloudId, appId, spaceId);
                    // A menu row is skipped when excludeEmpty is set and it is not in appMenuIds,
                    // or when its id is null or empty, whatever excludeEmpty says.
                    for (PublishAppMenuPO appMenu : appMenuList) {
                        appMenuId = appMenu.getAppMenuId();
                        // 需要过滤没有发布的目录
                        if ((excludeEmpty && !appMenuIds.contains(appMenuId)) || (appMenuId == null || "".equals(appMenuId))) {
                            continue;
                        }
                        // Collects the leaves of one menu; it is rebuilt for each menu so that
                        // leaves don't leak between siblings.
                        childNode2 = new ArrayList<AbstractPublishAppMenuNode>();
                        // 取二级菜单列表
                        appMenuList2 = showAll ? this.getPublishAppMenuDao().getAllDesignAppQingMenu2(cloudId, appId, appMenuId,
                                isQingAdminRole) : this.getPublishAppMenuDao().getDesignAppQingMenu2BySpace(cloudId, appId, appMenuId,
                                spaceId);
                        for (PublishAppMenuPO appMenu2 : appMenuList2) {
                            String appMenuId2;
                            PublishAppMenuLeafNode leafNode2;
                            String appMenuName2;
                            appMenuId2 = appMenu2.getAppMenuId2();
                            // 需要过滤没有发布的目录
                            if ((excludeEmpty && !appMenuId2s.contains(appMenuId2)) || (appMenuId2 == null || "".equals(appMenuId2))) {
                                continue;
                            }
                            // Second-level names are resolved by app id plus the second-level id;
                            // the first-level menu id is not passed.
                            appMenuName2 = IntegratedHelperImpl.getAppMenuNameById(appId, appMenuId2);
                            // 子节点
                            leafNode2 = new PublishAppMenuLeafNode();
                            leafNode2.setCloudId(cloudId);
                            leafNode2.setAppId(appId);
                            leafNode2.setAppMenuId(appMenuId);
                            leafNode2.setAppMenuId2(appMenuId2);
                            leafNode2.setDisplayName(appMenuName2);
                            leafNode2.setType("leaf");
                            childNode2.add(leafNode2);
                        }
                        // The menu folder is added even when no second-level entry survived, so a
                        // menu can appear with an empty child list.
                        appMenuName = IntegratedHelperImpl.getAppMenuNameById(appId, appMenuId);
                        folderNode = new PublishAppMenuFolderNode();
                        folderNode.setCloudId(cloudId);
                        folderNode.setAppId(appId);
                        folderNode.setAppMenuId(appMenuId);
                        folderNode.setDisplayName(appMenuName);
                        folderNode.setChildren(childNode2);
                        childNode.add(folderNode);
                    }
                    // The app folder carries no menu id. Like the menu folder, it is kept even
                    // with no children, provided the app itself passed the filter.
                    folderNode2 = new PublishAppMenuFolderNode();
                    folderNode2.setCloudId(cloudId);
                    folderNode2.setAppId(appId);
                    folderNode2.setDisplayName(appName);
                    folderNode2.setChildren(childNode);
                    appNodes.add(folderNode2);
                }
                // Adding cloudRoot to the list before its children are set is harmless, because
                // the list holds the same node object that setChildren then fills.
                cloudRoot.setDisplayName(cloudName);
                cloudRoot.setCloudId(cloud.getCloudId());
                cloudRoots.add(cloudRoot);
                cloudRoot.setChildren(appNodes);
            }
            // The root node has no ids or name; it only groups the cloud nodes, and with no clouds
            // its child list is empty.
            root.setChildren(cloudRoots);
            return root;
        } catch (SQLException e) {
            throw new AppMenuException(e.getMessage(), e);
        }
    }

    /**
     * Same four-level shape as getAppMenuTree but with permission-aware queries. Rows come from
     * the given userId, while role ids always come from IntegratedHelper for the current context.
     * There is no non-empty filter, blank menu ids are skipped, and SQLException reaches the
     * caller unwrapped.
     */
    public PublishAppMenuFolderNode getAppMenuTreeForWorkbench(String userId)
            throws AbstractIntegratedException, SQLException
    {

        Set<String> userRoleIds = IntegratedHelper.getUserRoleIds();
        PublishAppMenuFolderNode root = new PublishAppMenuFolderNode();
        PublishAppMenuFolderNode cloudRoot;
        List<PublishAppMenuPO> appList;
        List<PublishAppMenuPO> appMenuList;
        // Every level passes both userId and userRoleIds, so access can come from the user
        // directly or through a role.
        List<PublishAppMenuPO> cloudList = this.getPublishAppMenuDao().getAllCloudListIncludePermission(userId, userRoleIds);
        List<AbstractPublishAppMenuNode> cloudRoots = new ArrayList<AbstractPublishAppMenuNode>(cloudList.size());
        for (PublishAppMenuPO cloud : cloudList) {
            String cloudId = cloud.getCloudId();
            String cloudName = IntegratedHelperImpl.getCloudNameById(cloudId);
            cloudRoot = new PublishAppMenuFolderNode();
            appList = this.getPublishAppMenuDao().getAllAppListIncludePermission(cloudId, userId, userRoleIds);
            List<AbstractPublishAppMenuNode> appMenuNodes = new ArrayList<>(appList.size());
            for (PublishAppMenuPO app : appList) {
                String appName;
                PublishAppMenuFolderNode folderNode2;
                List<AbstractPublishAppMenuNode> childNode = new ArrayList<>();
                List<PublishAppMenuPO> appMenuList2;
                String appId = app.getAppId();
                appName = IntegratedHelperImpl.getAppNameById(appId);
                // Menus are fetched per app; only rows with a non-blank menu id become folders
                // below.
                appMenuList = this.getPublishAppMenuDao().getAllAppQingMenuIncludePermission(cloudId, appId, userId, userRoleIds);
                for (PublishAppMenuPO appMenu : appMenuList) {
                    String appMenuId = appMenu.getAppMenuId();
                    if (StringUtils.isNotBlank(appMenuId)) {
                        List<AbstractPublishAppMenuNode> childNode2;
                        // Second-level rows are fetched only for menus that passed the blank
                        // check, which saves a query per blank row.
                        appMenuList2 = this.getPublishAppMenuDao().getAllAppQingMenu2IncludePermission(cloudId, appId, appMenuId, userId, userRoleIds);
                        childNode2 = new ArrayList<>();
                        for (PublishAppMenuPO appMenu2 : appMenuList2) {
                            String appMenuName2;
                            String appMenuId2 = appMenu2.getAppMenuId2();
                            if (StringUtils.isNotBlank(appMenuId2)) {
                                PublishAppMenuLeafNode leafNode2;
                                appMenuName2 = IntegratedHelperImpl.getAppMenuNameById(appId, appMenuId2);
                                leafNode2 = new PublishAppMenuLeafNode();
                                leafNode2.setCloudId(cloudId);
                                leafNode2.setAppId(appId);
                                leafNode2.setAppMenuId(appMenuId);
                                leafNode2.setAppMenuId2(appMenuId2);
                                leafNode2.setDisplayName(appMenuName2);
                                leafNode2.setType("leaf");
                                childNode2.add(leafNode2);
                            }
                        }
                        String appMenuName = IntegratedHelperImpl.getAppMenuNameById(appId, appMenuId);
                        PublishAppMenuFolderNode folderNode = new PublishAppMenuFolderNode();
                        folderNode.setCloudId(cloudId);
                        folderNode.setAppId(appId);
                        folderNode.setAppMenuId(appMenuId);
                        folderNode.setDisplayName(appMenuName);
                        folderNode.setChildren(childNode2);
                        childNode.add(folderNode);
                    }
                }
                // Apps with no visible menus still get a folder, so the caller sees every
                // permitted app.
                folderNode2 = new PublishAppMenuFolderNode();
                folderNode2.setCloudId(cloudId);
                folderNode2.setAppId(appId);
                folderNode2.setDisplayName(appName);
                folderNode2.setChildren(childNode);
                appMenuNodes.add(folderNode2);
            }
            cloudRoot.setChildren(appMenuNodes);
            cloudRoot.setDisplayName(cloudName);
            cloudRoot.setCloudId(cloud.getCloudId());
            cloudRoots.add(cloudRoot);
        }
        root.setChildren(cloudRoots);
        return root;
    }
    /**
     * 此方法返回当前用户在指定目录下的发布信息
     * 此处会判断当前用户是否管理员角色中的一员，如果是则也将预置用户的发布信息返回
     *
     * @param cloudId
     * @param appId
     * @param appMenuId
     * @param appMenuId2
     * @throws AbstractIntegratedException
     */
    public List<PublishVO> loadPublishInfos(String cloudId, String appId, String appMenuId, String appMenuId2)
            throws AbstractIntegratedException, AppMenuException {

        try {
            String userId = this.userContext.getUserId();
            // The list returned by the DAO is changed in place below, so it must be mutable for
            // the admin branch to work.
            List<PublishVO> publishVOs =
                    this.getPublishAppMenuDao().loadPublishInfos(userId, cloudId, appId, appMenuId, appMenuId2);
            //如果当前用户是管理员角色中的一员，则将预制发布的信息也返回
            boolean isCurrentUserInQingAdminRole = IntegratedHelper.isCurrentUserInQingAdminRole();
            // The preset user's publishes are added only for members of the Qing admin role.
            if(isCurrentUserInQingAdminRole) {
                List<PublishVO> presetPublishVOs =
                        this.getPublishAppMenuDao().loadPublishInfos(IntegratedHelper.getPresetUserId(), cloudId, appId,
                                appMenuId, appMenuId2);
                // Index 0 puts preset publishes ahead of the user's own. For example, two preset
                // and three own publishes give preset, preset, own, own, own.
                publishVOs.addAll(0, presetPublishVOs);
            }
            // The inherited permission filling runs over the merged list, so preset and own
            // entries are handled alike; PublishException from it is wrapped below.
            this.setPublishPermissionInfo(publishVOs, false);
            return publishVOs;
        } catch (PublishException e) {
            throw new AppMenuException(e.getMessage(), e);
        } catch (SQLException e) {
            throw new AppMenuException(e.getMessage(), e);
        }
    }

    /**
     * Returns either the preset user's publishes or the current user's, never both, depending on
     * isPresetPublish.
     */
    public List<PublishVO> loadAllPublishInfos(boolean isPresetPublish) throws AbstractIntegratedException, AppMenuException {

        try {
            String userId = this.userContext.getUserId();
            List<PublishVO> publishVOs = new ArrayList<PublishVO>(10);
            if(isPresetPublish) {
                List<PublishVO> presetPublishVOs =
                        this.getPublishAppMenuDao().loadAllPublishInfos(IntegratedHelper.getPresetUserId());
                publishVOs.addAll(presetPublishVOs);
            } else {
                List<PublishVO> publishInfos = this.getPublishAppMenuDao().loadAllPublishInfos(userId);
                publishVOs.addAll(publishInfos);
            }
            this.setPublishPermissionInfo(publishVOs, false);
            return publishVOs;
        } catch (PublishException e) {
            throw new AppMenuException(e.getMessage(), e);
        } catch (SQLException e) {
            throw new AppMenuException(e.getMessage(), e);
        }
    }

    /**
     * Counts matching publishes first, corrects the requested page against that total, then loads
     * one page, fills modifier names and permissions, and returns the page with its paging values
     * under the keys infos, totalRow, targetPage and pageSize.
     */
    public Map<String, Object> loadAllPublishInfosByPagination(boolean isPresetPublish,
            String cloudId,
            String appId,
            String appMenuId,
            String appMenuId2,
            Integer targetPage,
            Integer pageSize,
            String searchText,
            String currentType,
            String sortField,
            String sortOrder,
            String spaceId,
            boolean isLoadAll) throws AbstractIntegratedException, AppMenuException {
        // A true isLoadAll drops the space filter by passing a null spaceId to both the count
        // query and the page query.
        if(isLoadAll) {
            spaceId = null;
        }
        List<PublishVO> publishVOs = new ArrayList<PublishVO>(10);
        // The count must succeed before paging; a SQLException here is wrapped and nothing further
        // runs.
        Integer totalRow = null;
        try {
            totalRow = this.getPublishAppMenuDao().loadAllPublishInfosByPaginationCount(isPresetPublish,
                    spaceId,cloudId, appId, appMenuId, appMenuId2,searchText,currentType);
        } catch (SQLException e) {
            throw new AppMenuException(e.getMessage(), e);
        }
        // PaginationUtil adjusts the target page and page size to the total, and the later query
        // uses the adjusted size and offset rather than the raw arguments.
        PaginationRequestData paginationData =
                PaginationUtil.getCorrectRequestData(totalRow, targetPage, pageSize);
        try {
            List<PublishVO> publishInfos = this.getPublishAppMenuDao().loadAllPublishInfosByPagination(isPresetPublish,
                    spaceId,cloudId, appId, appMenuId, appMenuId2, paginationData.getPageSize(),
                    paginationData.getOffSet(),searchText,currentType,sortField,sortOrder);
            publishVOs.addAll(publishInfos);
            // Caches modifier names for this call only, so a modifier shared by many rows is
            // resolved once. For example, ten rows by one modifier cost a single getUserName call
            // when the name is not empty.
            Map<String, String> userNameMap = new HashMap<String, String>(16);
            for(int i = 0; i < publishVOs.size(); i++) {
                PublishVO publishVO = publishVOs.get(i);
                String modifierName = userNameMap.get(publishVO.getModifierId());
                // An empty or missing cached name triggers another lookup, so a user whose name
                // resolves empty is looked up on every row.
                if(StringUtils.isEmpty(modifierName)) {
                    modifierName = IntegratedHelper.getUserName(publishVO.getModifierId());
                    userNameMap.put(publishVO.getModifierId(), modifierName);
                }
                publishVO.setModifierName(modifierName);
            }
            this.setPublishPermissionInfo(publishVOs, false);
            // Owner names are fixed only in the load-all view, after the permission filling has
            // run.
            if(isLoadAll) {
                FillModelInfoUtils.fixModelOwnerName(publishVOs);
            }
            Map<String, Object> map = new HashMap<String, Object>(4);
            map.put("infos", publishVOs);
            map.put("totalRow", paginationData.getTotalRow());
            map.put("targetPage", paginationData.getTargetPage());
            map.put("pageSize", paginationData.getPageSize());
            return map;
        } catch (PublishException e) {
            throw new AppMenuException(e.getMessage(), e);
        } catch (SQLException e) {
            throw new AppMenuException(e.getMessage(), e);
        }
    }

    /**
     * Delegates straight to the DAO; the keys and counts are whatever that query returns, and
     * SQLException is not wrapped.
     */
    public Map<String, Integer> getHitNumberOfAllPath(String spaceId, String searchText, String currentType)
            throws AbstractIntegratedException, SQLException {

        Map<String, Integer> appMenuCount =
                this.getPublishAppMenuDao().getHitNumberOfAllPath(spaceId, searchText,currentType);
        return appMenuCount;
    }

    /**
     * Loads the single publish by id in the scope of the current user id.
     */
    public PublishVO getPublishVO(String fid) throws AbstractIntegratedException, SQLException {

        return this.getPublishAppMenuDao().loadPublishInfo(this.userContext.getUserId(), fid);
    }

    /**
     * Maps EDIT, NEW and DELETE to their app-menu folder descriptions; any other action type
     * writes nothing. Any Exception from logging, including the NullPointerException a null action
     * type raises in the switch, is swallowed so the caller goes on.
     */
    public void addPublishOpLog(OpLogActionType opLogActionType, List<String> params) {
        try {
            switch (opLogActionType) {
                case EDIT:

                    OpLogUtil.addLog(new OpLogBO(opLogActionType, PublishOpLogEnum.EditAppmenuPublishDir.getOpDesc(), params));
                    break;
                case NEW:

                    OpLogUtil.addLog(new OpLogBO(opLogActionType, PublishOpLogEnum.NewAppmenuPublishDir.getOpDesc(), params));
                    break;
                case DELETE:

                    OpLogUtil.addLog(new OpLogBO(opLogActionType, PublishOpLogEnum.DeleteAppmenuPublishDir.getOpDesc(), params));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Picks the log description by the opLogParam text; unknown text writes nothing. A null
     * opLogParam makes the string switch throw, and that is swallowed along with any logging
     * failure.
     */
    public void addPublishOpLogWithPath(OpLogActionType opLogActionType, List<String> params, String opLogParam) {
        try {
            switch (opLogParam) {
                case "PUBLISH_MOVE_PARAM":

                    OpLogUtil.addLog(new OpLogBO(opLogActionType, PublishOpLogEnum.EditAppmenuDirPublishLogPublishMoveParam.getOpDesc(), params));
                    break;
                case "PUBLISH_MOVE_RENAME_PARAM":

                    OpLogUtil.addLog(new OpLogBO(opLogActionType, PublishOpLogEnum.EditAppmenuDirPublishLogPublishMoveRenameParam.getOpDesc(), params));
                    break;
                case "SINGLE_PARAM":

                    OpLogUtil.addLog(new OpLogBO(opLogActionType, PublishOpLogEnum.EditAppmenuDirPublishLogSingleParam.getOpDesc(), params));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the permission tree under "appmenu" and the visible publishes with publisher names
     * under "publish", both filtered by sType. Saved workbench order and hidden flags are applied
     * only when the user has some.
     */
    public Map<String, Object> getAppMenuTreeIncludePermission(String sType) throws AbstractIntegratedException, AppMenuException {
        String userId = this.userContext.getUserId();
        Set<String> userRoleIds = IntegratedHelper.getUserRoleIds();
        List<PublishAppMenuBO> appMenuPublishs = null;
        try {

            // The tree is built from its own permission queries and does not depend on the publish
            // list loaded next.
            PublishAppMenuFolderNode root = getAppMenuFolderNode(sType);

            //get publish with id list
            appMenuPublishs = this.getPublishAppMenuDao()
                    .getAllAppMenuPublishForDsb(userId, userRoleIds, sType);

            // Filled by getAppMenuWidthPersonName, which also clears userId from each publish's
            // form parameters.
            List<AppmenuPublishInfoWithPersonName> appMenuWidthPersonNames;

            //get appmenupublish with personName
            appMenuWidthPersonNames = getAppMenuWidthPersonName(appMenuPublishs);
            //利用排序
            Map<String, WorkbenchPublishOrder.WorkbenchPublishOrderItem> orderMap =
                    getWorkbenchPublishOrderDao().loadWorkbenchPublishOrder(
                            userContext.getUserId(),
                            Arrays.asList(
                                    String.valueOf(WorkbenchPublishOrder.MenuType.APP_MENU_USER.getType()),
                                    String.valueOf(WorkbenchPublishOrder.MenuType.APP_MENU_PRESET.getType())));
            // Tree nodes are matched to order items by their full path and publishes by publishId.
            // Hidden publishes are removed before sorting, so the comparator only sees entries
            // that will be returned.
            if(MapUtils.isNotEmpty(orderMap)) {
                orderAppMenu(root.getChildren(), orderMap);
                filterPublishByHidden(appMenuWidthPersonNames, orderMap);
                orderPublish(appMenuWidthPersonNames, orderMap);
            }

            // A plain HashMap, so the two keys carry no order.
            Map<String, Object> result = new HashMap<>();
            result.put("appmenu", root);
            result.put("publish", appMenuWidthPersonNames);
            return result;

        } catch (SQLException e) {
            throw new AppMenuException(e.getMessage(), e);
        }

    }

    /**
     * Removes publishes whose order item is marked hidden, using the iterator so the list can
     * shrink while it is walked. An entry with no order item stays.
     */
    private void filterPublishByHidden(List<AppmenuPublishInfoWithPersonName> appMenuWidthPersonNames, Map<String, WorkbenchPublishOrder.WorkbenchPublishOrderItem> orderMap) {
        Iterator<AppmenuPublishInfoWithPersonName> iterator = appMenuWidthPersonNames.iterator();
        while(iterator.hasNext()){
            AppmenuPublishInfoWithPersonName appmenuPublishInfoWithPersonName = iterator.next();
            String publishId = null;
            try {
                // Failing to read publishId is logged and the entry is then looked up with a null
                // key instead of aborting the whole filter.
                publishId = (String) appmenuPublishInfoWithPersonName.getPublishAppMenuBO().getFormParams().get("publishId");
            } catch (Exception e) {
                LogUtil.error("get publishId error", e);
            }
            WorkbenchPublishOrder.WorkbenchPublishOrderItem workbenchPublishOrderItem = orderMap.get(publishId);
            if (workbenchPublishOrderItem != null && workbenchPublishOrderItem.isHidden()) {
                iterator.remove();
            }
        }
    }

    /**
     * Sorts in place with the shared order comparator, using publishId from the form parameters as
     * each entry's key.
     */
    private void orderPublish(List<AppmenuPublishInfoWithPersonName> appMenuWidthPersonNames, Map<String, WorkbenchPublishOrder.WorkbenchPublishOrderItem> orderMap) {
        if(CollectionUtils.isEmpty(appMenuWidthPersonNames)) {
            return;
        }
        // An anonymous subclass supplies how to get the key; the ordering rules live in
        // AbstractWorkbenchPublishOrderComparator.
        appMenuWidthPersonNames.sort(new AbstractWorkbenchPublishOrderComparator(orderMap) {
            @Override
            protected String getPath(Object object) {
                return (String)((AppmenuPublishInfoWithPersonName)object).getPublishAppMenuBO().getFormParams().get("publishId");
            }
        });
    }

    /**
     * Sorts one level of the tree by full path, then recurses into each folder's children, so
     * every level is ordered on its own. Leaves end the recursion.
     */
    private void orderAppMenu(List<AbstractPublishAppMenuNode> appMenuNodeList, Map<String, WorkbenchPublishOrder.WorkbenchPublishOrderItem> orderMap) {
        if(CollectionUtils.isEmpty(appMenuNodeList)) {
            return;
        }
        // The inner class calls the outer getFullPath through AppMenuManageDomain.this, since the
        // comparator is its own object.
        appMenuNodeList.sort(new AbstractWorkbenchPublishOrderComparator(orderMap){
            @Override
            protected String getPath(Object object) {
                return AppMenuManageDomain.this.getFullPath(((AbstractPublishAppMenuNode) object));
            }
        });
        // Sorting first and then recursing means each child list is already in its final parent
        // position when it is sorted.
        for (AbstractPublishAppMenuNode publishAppMenuNode : appMenuNodeList ){
            if (publishAppMenuNode instanceof PublishAppMenuFolderNode) {
                PublishAppMenuFolderNode publishAppMenuFolderNode = (PublishAppMenuFolderNode) publishAppMenuNode;
                if (CollectionUtils.isNotEmpty(publishAppMenuFolderNode.getChildren())) {
                    orderAppMenu(publishAppMenuFolderNode.getChildren(), orderMap);
                }
            }
        }
    }

    /**
     * Joins the non-blank ids with "/". For cloud c1, app a1, menu m1 and no second-level menu it
     * gives "c1/a1/m1"; with a blank cloud and app a1 it gives "/a1". A null node yields null.
     */
    private String getFullPath(AbstractPublishAppMenuNode appMenuNode){
        if(appMenuNode == null){
            return null;
        }

        StringBuilder sb = new StringBuilder();
        String cloudId = appMenuNode.getCloudId();
        String appId = appMenuNode.getAppId();
        String appMenuId = appMenuNode.getAppMenuId();
        String appMenuId2 = appMenuNode.getAppMenuId2();

        if(StringUtils.isNotBlank(cloudId)){
            sb.append(cloudId);
        }
        if(StringUtils.isNotBlank(appId)){
            sb.append("/").append(appId);
        }
        if(StringUtils.isNotBlank(appMenuId)){
            sb.append("/").append(appMenuId);
        }
        if(StringUtils.isNotBlank(appMenuId2)){
            sb.append("/").append(appMenuId2);
        }
        return sb.toString();
    }

    /**
     * Public wrapper that exposes the private tree builder with the same sType filter.
     */
    public PublishAppMenuFolderNode testGetAppMenuFolderNode(String sType) throws AbstractIntegratedException, SQLException {
        return getAppMenuFolderNode(sType);
    }

    /**
     * 获取应用菜单权限树
     * @param sType
     * @throws AbstractIntegratedException
     * @throws SQLException
     */
    private PublishAppMenuFolderNode getAppMenuFolderNode(String sType) throws AbstractIntegratedException, SQLException {
        // get permission tree
        // cloud  app menu menu2
        String userId = this.userContext.getUserId();

        // get user perm
        Set<String> userRoleIds = IntegratedHelper.getUserRoleIds();

        // Permission tree for the current user and roles: clouds come only from user and role
        // permissions, while apps, menus and second-level menus are also filtered by sType.
        PublishAppMenuFolderNode folderNode2;
        List<PublishAppMenuPO> appList;
        List<PublishAppMenuPO> appMenuList;
        PublishAppMenuFolderNode root = new PublishAppMenuFolderNode();

        // The cloud query takes no sType, so a cloud can appear with an empty app list when none
        // of its apps match the type.
        List<PublishAppMenuPO> cloudList = this.getPublishAppMenuDao()
                .getCloudListIncludePermission(userId, userRoleIds);

        List<AbstractPublishAppMenuNode> cloudRoots = new ArrayList<AbstractPublishAppMenuNode>(cloudList.size());

        for (PublishAppMenuPO cloud : cloudList) {
            String cloudId = cloud.getCloudId();
            // Names come from IntegratedHelperImpl id lookups, as in the other builders.
            String cloudName = IntegratedHelperImpl
                    .getCloudNameById(cloudId);
            PublishAppMenuFolderNode cloudRoot = new PublishAppMenuFolderNode();

            // get app permission list
            appList = this.getPublishAppMenuDao()
                    .getAppListIncludePermission(cloudId, userId, userRoleIds, sType);

            List<AbstractPublishAppMenuNode> appMenuNodes = new ArrayList<AbstractPublishAppMenuNode>(appList.size());
            for (PublishAppMenuPO app : appList) {
                List<AbstractPublishAppMenuNode> childNode = new ArrayList<AbstractPublishAppMenuNode>();

                String appId = app.getAppId();
                // get app name
                String appName = IntegratedHelperImpl
                        .getAppNameById(appId);

                // app menu list
                appMenuList = this.getPublishAppMenuDao()
                        .getDesignAppQingMenuIncludePermission(cloudId, appId, userId,
                                userRoleIds, sType);
                // Rows with a blank menu id are dropped, and only kept menus trigger the
                // second-level query.
                for (PublishAppMenuPO appMenu : appMenuList) {
                    List<AbstractPublishAppMenuNode> childNode2;

                    String appMenuId = appMenu.getAppMenuId();
                    if (StringUtils.isNotBlank(appMenuId)) {
                        List<PublishAppMenuPO> appMenuList2;
                        // app menu2 list
                        appMenuList2 = this.getPublishAppMenuDao()
                                .getDesignAppQingMenu2IncludePermission(cloudId, appId, appMenuId,
                                        userId, userRoleIds, sType);

                        childNode2 = new ArrayList<AbstractPublishAppMenuNode>();
                        for (PublishAppMenuPO appMenu2 : appMenuList2) {
                            String appMenuName2;

                            String appMenuId2 = appMenu2.getAppMenuId2();
                            if (StringUtils.isNotBlank(appMenuId2)) {
                                appMenuName2 = IntegratedHelperImpl
                                        .getAppMenuNameById(appId, appMenuId2);

                                // leaf node
                                PublishAppMenuLeafNode leafNode2 = new PublishAppMenuLeafNode();
                                leafNode2.setCloudId(cloudId);
                                leafNode2.setAppId(appId);
                                leafNode2.setAppMenuId(appMenuId);
                                leafNode2.setAppMenuId2(appMenuId2);
                                leafNode2.setDisplayName(appMenuName2);
                                leafNode2.setType("leaf");
                                childNode2.add(leafNode2);

                            }

                        }
                        String appMenuName = IntegratedHelperImpl
                                        .getAppMenuNameById(appId, appMenuId);

                        PublishAppMenuFolderNode folderNode = new PublishAppMenuFolderNode();
                        folderNode.setCloudId(cloudId);
                        folderNode.setAppId(appId);
                        folderNode.setAppMenuId(appMenuId);
                        folderNode.setDisplayName(appMenuName);
                        folderNode.setChildren(childNode2);
                        childNode.add(folderNode);
                    }
                }

                folderNode2 = new PublishAppMenuFolderNode();
                folderNode2.setCloudId(cloudId);
                folderNode2.setAppId(appId);
                folderNode2.setDisplayName(appName);
                folderNode2.setChildren(childNode);
                appMenuNodes.add(folderNode2);
            }

            cloudRoot.setChildren(appMenuNodes);
            cloudRoot.setDisplayName(cloudName);
            cloudRoot.setCloudId(cloud.getCloudId());
            cloudRoots.add(cloudRoot);
        }
        root.setChildren(cloudRoots);
        return root;
    }

    /**
     * Wraps each publish with its publisher's display name, keeping input order. A null input
     * gives an empty list, and the input BOs are changed because their userId form parameter is
     * cleared.
     */
    private List<AppmenuPublishInfoWithPersonName> getAppMenuWidthPersonName(List<PublishAppMenuBO> appMenuPublishs)
            throws IntegratedRuntimeException
    {
        List<AppmenuPublishInfoWithPersonName> appMenuWidthPersonNames = new ArrayList<>();
        if (appMenuPublishs != null) {
            for (int i = 0; i < appMenuPublishs.size(); i++) {
                AppmenuPublishInfoWithPersonName appMenuWidthPersonName = new AppmenuPublishInfoWithPersonName();
                //get person id
                PublishAppMenuBO appmenu = appMenuPublishs.get(i);
                // The publisher id is read from the form parameters, so getFormParams must be
                // non-null for every publish.
                String publishUserId = (String) appmenu.getFormParams().get("userId");
                String publishPersonName = IntegratedHelper.getUserName(publishUserId);

                appMenuWidthPersonName.setPublishPersonName(publishPersonName);
                appMenuWidthPersonName.setPublishAppMenuBO(appmenu);

                appMenuWidthPersonNames.add(appMenuWidthPersonName);

                // Cleared only after the name lookup has used it, so the result carries the person
                // name but no longer the raw publisher id.
                appmenu.getFormParams().put("userId",null);
            }
        }
        return appMenuWidthPersonNames;
    }

    /**
     * Picks the query by the deepest non-blank level. For example, menu m and menu2 n query the
     * second-level menu; menu m alone queries the menu; a blank menu queries the app, even if
     * menu2 is set.
     */
    public List<PublishAppMenuBO> getAppMenuPublish(String cloudId,
                                 String appId,
                                 String appMenuId,
                                 String appMenuId2)
            throws AbstractIntegratedException, AppMenuException {
        try {
            // Role ids are fetched inside each branch, so exactly one role lookup runs per call.
            if (StringUtils.isNotBlank(appMenuId)) {

                if (StringUtils.isNotBlank(appMenuId2)) {
                    Set<String> userRoleIds = IntegratedHelper.getUserRoleIds();
                    return this.getPublishAppMenuDao()
                            .getAppMenu2PublishForDsb(cloudId,
                                    appId, appMenuId, appMenuId2, this.userContext.getUserId(), userRoleIds);
                }

                Set<String> userRoleIds = IntegratedHelper.getUserRoleIds();
                return this.getPublishAppMenuDao()
                        .getAppMenuPublishForDsb(cloudId,
                                appId, appMenuId, this.userContext.getUserId(), userRoleIds);
            }
            Set<String> userRoleIds = IntegratedHelper.getUserRoleIds();
            return this.getPublishAppMenuDao().getAppPublishForDsb(cloudId, appId,
                    this.userContext.getUserId(), userRoleIds);
        } catch (SQLException e) {
            throw new AppMenuException(e.getMessage(), e);
        }
    }

    /**
     * Rejects an update that would give the publish the same target type, name, path and space as
     * a different record.
     */
    protected void verifyPublishInfoWhenUpdate(final PublishPO publishPO,
                                               final String bizTag)
            throws PublishException, AbstractIntegratedException, SQLException {

        // The lookup ignores the record's own id, so the comparison below tells a self-match from
        // a real clash.
        final String fId = this.getPublishInfoDao().loadPublishId(
                publishPO.getPublishTargetType(), publishPO.getName(),
                publishPO.getPath(), publishPO.getSpaceId());

        // A null fId means no match and passes; a match with a different id, or any match when the
        // PO has a null id, throws the duplicate exception.
        if (null != fId && !fId.equals(publishPO.getId()))
            throw new PublishSameSourceNameDuplicateException();
    }

    /**
     *  根据路径加载该目录下的发布
     * @param cloudId
     * @param appId
     * @param appMenuId
     * @param appMenuId2
     * @param searchText
     * @param filterType
     * @param targetPage
     * @param pageSize
     * @throws AbstractIntegratedException
     * @throws SQLException
     * @throws PublishException
     */
    public Map<String, Object> loadPublishInfosByPath(String cloudId,
                                          String appId,
                                          String appMenuId,
                                          String appMenuId2,
                                          String searchText,
                                          String filterType,
                                          Integer targetPage,
                                          Integer pageSize) throws AbstractIntegratedException, SQLException, PublishException {

        // Stays null when paging finds no rows, so "data" can be null in the returned map.
        List<PublishVO> publishVOs = null;
        Map<String, Object> map = new HashMap<>();

        // Paging needs both targetPage and pageSize. If either is null, all rows are loaded and
        // the map holds only "data".
        if(targetPage != null && pageSize != null){

            Integer publishAppMenuCount = this.getPublishAppMenuDao()
                    .getPublishInfosCountByPath(cloudId, appId, appMenuId, appMenuId2, searchText, filterType);

            // Corrects the requested page against the row count before the offset is derived.
            PaginationRequestData requestData = PaginationUtil.getCorrectRequestData(publishAppMenuCount, targetPage, pageSize);

            // A zero count skips the row query and permission filling but still reports the paging
            // values.
            if(requestData.getTotalRow() > 0){
                // The offset is zero-based from the corrected one-based page. Page 3 with size 20
                // gives (3 - 1) * 20 = 40.
                int offset = (requestData.getTargetPage()-1) * requestData.getPageSize();
                publishVOs = this.getPublishAppMenuDao().loadPublishInfosByPath(cloudId, appId, appMenuId, appMenuId2,
                        searchText, filterType, offset, pageSize, null);

                this.setPublishPermissionInfo(publishVOs, false);
            }
            map.put("totalRow", requestData.getTotalRow());
            map.put("currentPage", requestData.getTargetPage());
            map.put("pageSize", requestData.getPageSize());
        }else{
            // The unpaged call passes null offset, size and space, so every matching row in the
            // path is returned.
            publishVOs = this.getPublishAppMenuDao().loadPublishInfosByPath(cloudId, appId, appMenuId, appMenuId2,
                    searchText, filterType, null, null, null);
        }

        // Written in both branches, so the key is always present even when its value is null.
        map.put("data", publishVOs);

        return map;
    }


    /**
     * 按路径统计发布数量
     * @param searchText
     * @param filterType
     * @throws AbstractIntegratedException
     * @throws SQLException
     */
    public Map<String,Integer> getPublishCountAggPath(String searchText, String filterType)
            throws AbstractIntegratedException, SQLException {

        // Delegates to the DAO; the path keys and counts come from its aggregation, and
        // SQLException is not wrapped.
        Map<String, Integer> appMenuCount =
                this.getPublishAppMenuDao().getPublishCountAggPath(searchText,filterType);
        return appMenuCount;
    }

    /**
     * 获取发布所在目录的完整路径名称
     * @param pathCode
     * @param publishId
     */
    public Map<String, String> loadFullPath(String pathCode, String publishId) {

        // pathCode must be JSON that decodes to a PublishAppMenuVO carrying the four path ids; a
        // null decode result would fail on the next line.
        PublishAppMenuVO publishAppMenuVO = (PublishAppMenuVO) JsonUtil.decodeFromString(pathCode,PublishAppMenuVO.class);
        String cloundId = publishAppMenuVO.getCloudId();
        String appId = publishAppMenuVO.getAppId();
        String appMenuId =publishAppMenuVO.getAppMenuId();
        String appMenuId2 = publishAppMenuVO.getAppMenuId2();
        // The name is built from the four ids without a trailing separator.
        String fullPathName =
                AppMenuUtil.getPublishFullPathNameWithoutTailSeparator(cloundId, appId, appMenuId, appMenuId2);

        // The single result is stored under the fixed key REF_PUBLISH_FULL_PATH_KEY.
        Map<String, String> nameAndFullPath = new HashMap<>(1);
        nameAndFullPath.put("REF_PUBLISH_FULL_PATH_KEY", fullPathName);
        return nameAndFullPath;
    }

    public int loadPageIndexByPublishId(String cloudId, String appId, String appMenuId, String appMenuId2, String publishId, int pageSize,String spaceId) throws SQLException, AbstractIntegratedException {
        // Loads every publish under the path in the given space with no search, filter or paging,
        // so the index below counts from the first row of that full list.
        List<PublishVO> publishVOS = this.getPublishAppMenuDao().loadPublishInfosByPath(
                cloudId,
                appId,
                appMenuId,
                appMenuId2,
                null,
                null,
                null,
                null,
                spaceId);

        // Finds the row's zero-based position and turns it into a page number. Index 45 with
        // pageSize 20 gives 45 / 20 + 1 = 3. If the id is absent, the index equals the list size,
        // so 40 rows at size 20 give page 3. A pageSize of 0 throws ArithmeticException.
        int targetIndex = 0;
        for(PublishVO item : publishVOS){
            if(item.getId().equals(publishId)){
                break;
            }
            targetIndex++;
        }
        // targetIndex is zero-based, pages are one-based
        return targetIndex / pageSize + 1;
    }
}
