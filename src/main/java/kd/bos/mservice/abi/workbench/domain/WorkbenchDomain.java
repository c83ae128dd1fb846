/*
 * Serves a user's workbench operations: creating, updating and deleting workbenches under a
 * per-user limit, choosing the default one, managing thumbnails, storing the pinned tab bar, and
 * loading published directory trees with the user's saved hide and order settings. Every action
 * runs for the user in userContext, whose id drives the ownership check, the row filters and the
 * lock names. Writes follow one pattern: where counts or a full replacement are involved, a
 * per-user lock is taken first. Then a required transaction begins, is marked for rollback on
 * AbstractException or SQLException, and is always ended. DAOs are created lazily over the shared
 * dbExecutor, and directory trees are filtered in place, bottom-up, before they are sorted.
 */
package kd.bos.mservice.abi.workbench.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.lock.ILock;
import com.kingdee.abi.common.lock.LockFactory;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.api.IFileUpdater;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.filesystem.manager.model.AbstractFileType;
import com.kingdee.abi.filesystem.manager.model.PersistentFileType;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.publish.exception.PublishNoPermissionException;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.MapUtils;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.SystemPropertyUtil;
import com.kingdee.abi.workbench.dao.PinTabBarItemDao;
import com.kingdee.abi.workbench.dao.WorkbenchDao;
import com.kingdee.abi.workbench.dao.WorkbenchDefaultDao;
import com.kingdee.abi.workbench.dao.WorkbenchPublishOrderDao;
import com.kingdee.abi.workbench.domain.AbstractPinTabDomain;
import com.kingdee.abi.workbench.domain.IGroupDomain;
import com.kingdee.abi.workbench.domain.IMetricClassificationSystem;
import com.kingdee.abi.workbench.domain.WorkbenchGroupDomainFactory;
import com.kingdee.abi.workbench.domain.WorkbenchPinTabDomainFactory;
import com.kingdee.abi.workbench.exception.DisableDeleteLastWorkbench;
import com.kingdee.abi.workbench.exception.OverCreateWorkbenchCountException;
import com.kingdee.abi.workbench.exception.UnsupportedPublishTypeException;
import com.kingdee.abi.workbench.exception.WorkbenchException;
import com.kingdee.abi.workbench.exception.WorkbenchNotFoundException;
import com.kingdee.abi.workbench.exception.WorkbenchNotPermissionException;
import com.kingdee.abi.workbench.model.AbstractMenuNode;
import com.kingdee.abi.workbench.model.AbstractPinTab;
import com.kingdee.abi.workbench.model.GroupEntityFilter;
import com.kingdee.abi.workbench.model.GroupFolderNode;
import com.kingdee.abi.workbench.model.IListItem;
import com.kingdee.abi.workbench.model.PinTabBarItemPO;
import com.kingdee.abi.workbench.model.PinTabBarItemVO;
import com.kingdee.abi.workbench.model.RefPathType;
import com.kingdee.abi.workbench.model.SourceEnum;
import com.kingdee.abi.workbench.model.WorkbenchDefaultPO;
import com.kingdee.abi.workbench.model.WorkbenchPO;
import com.kingdee.abi.workbench.model.WorkbenchPublishOrder;
import com.kingdee.abi.workbench.model.WorkbenchPublishOrder.MenuType;
import com.kingdee.abi.workbench.model.WorkbenchPublishOrder.WorkbenchPublishOrderItem;
import com.kingdee.abi.workbench.model.WorkbenchVO;
import com.kingdee.abi.workbench.sort.AbstractWorkbenchPublishOrderComparator;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.dashboard.util.RefreshDataUtil;

public class WorkbenchDomain {

    /**
     * Passed to every DAO, group domain and pin tab domain created here; it also supplies fresh
     * ids for pinned tab rows.
     */
    private IDBExecutor dbExecutor;
    /**
     * Transaction handle, also handed to the domain factories; beginRequired, markRollback and end
     * are always used together, with end in a finally block.
     */
    private ITransactionManagement tx;
    /**
     * Source of the acting user id; ownership checks compare a stored workbench owner with it.
     */
    private UserContext userContext;

    /**
     * The DAO fields stay null until their getter first runs, so code here reaches them through
     * the getters.
     */
    private WorkbenchDao workbenchDao;
    private PinTabBarItemDao pinTabBarItemDao;
    private WorkbenchDefaultDao workbenchDefaultDao;
    private WorkbenchPublishOrderDao workbenchPublishOrderDao;

    /**
     * Lock key prefix for replacing the pin tab bar; it differs from the creation prefix, so
     * pinning and workbench saves for one user use separate locks.
     */
    private static final String WORKBENCH_PIN_TAB_BAR_PREFIX = "workbench.pin.tab.bar.";
    /**
     * Prefix plus user id forms the lock name; saving and deleting a workbench both lock on it, so
     * the count check and the following insert or delete run one at a time per key.
     */
    public static final String WORKBENCH_USER_LOCK_KEY_PREFIX = "create.workbench.user.";
    /**
     * Minimum number of workbenches a user keeps; a delete is refused once the count is at or
     * below this.
     */
    public static final int DEFAULT_RETENTION_COUNT = 1;
    /**
     * System property that overrides the creation limit read by getUserCreateWorkbenchCount.
     */
    public static final String MAX_USER_CREATE_COUNT_KEY = "abi.workbench.user.create.maxCount";

    /**
     * 构造函数
     **/
    public WorkbenchDomain(IDBExecutor dbExecutor, ITransactionManagement tx, UserContext userContext) {
        this.dbExecutor = dbExecutor;
        this.tx = tx;
        this.userContext = userContext;
    }

    /**
     * Builds the DAO on the first call and reuses it for the life of this instance; the three
     * getters below work the same way.
     */
    private WorkbenchDao getWorkbenchDao() {
        if (workbenchDao == null) {
            workbenchDao = new WorkbenchDao(dbExecutor);
        }
        return workbenchDao;
    }

    private PinTabBarItemDao getPinTabBarItemDao() {
        if (pinTabBarItemDao == null) {
            pinTabBarItemDao = new PinTabBarItemDao(dbExecutor);
        }
        return pinTabBarItemDao;
    }

    private WorkbenchDefaultDao getWorkbenchDefaultDao() {
        if (workbenchDefaultDao == null) {
            workbenchDefaultDao = new WorkbenchDefaultDao(dbExecutor);
        }
        return workbenchDefaultDao;
    }

    private WorkbenchPublishOrderDao getWorkbenchPublishOrderDao() {
        if (workbenchPublishOrderDao == null) {
            workbenchPublishOrderDao = new WorkbenchPublishOrderDao(dbExecutor);
        }
        return workbenchPublishOrderDao;
    }

    /**
     * 获取用户可创建工作台的最大数量
     *
     * @return 最大数量，默认10
     */
    private int getUserCreateWorkbenchCount() {
        // Falls back to 10 when the property is not set; a user who already has 10 workbenches
        // then cannot create an 11th.
        return SystemPropertyUtil.getInt(MAX_USER_CREATE_COUNT_KEY, 10);
    }

    /**
     * 加载工作台目录引用的发布分组
     *
     * @return 发布分组根节点
     * @param publishTargetType 发布类型
     * @param params            params
     */
    public GroupFolderNode<AbstractMenuNode> loadWorkbenchGroupPublished(int publishTargetType
            , Map<String, String> params) throws AbstractException, SQLException {

        // Throws UnsupportedPublishTypeException before any parameter is read when no domain
        // exists for this type.
        IGroupDomain publishDomain = getPublishDomain(publishTargetType);
        GroupEntityFilter filter = new GroupEntityFilter();
        // Boolean.parseBoolean yields false for a missing key, so absent flags mean not preset,
        // keep hidden items, and no sorting.
        boolean presetPublish = Boolean.parseBoolean(params.get("presetPublish"));
        String userId = userContext.getUserId();
        filter.setUserId(userId);
        filter.setPreset(presetPublish);
        filter.setSystemId(params.get("systemId"));
        String dirGroup = params.get("directoryGroup");
        boolean filterHidden = Boolean.parseBoolean(params.get("filterHidden"));
        boolean needSort = Boolean.parseBoolean(params.get("needSort"));
        //是否过滤已隐藏的项
        filter.setFilterHidden(filterHidden);
        //是否需要排序
        filter.setNeedSort(needSort);
        // Enum valueOf throws IllegalArgumentException for a name that is not a
        // DirectoryGroupType; an empty value leaves the level unset.
        if (StringUtils.isNotEmpty(dirGroup)) {
            filter.setDirGroupLevel(GroupEntityFilter.DirectoryGroupType.valueOf(dirGroup));
        }
        GroupFolderNode<AbstractMenuNode> menuNodeGroupFolderNode = publishDomain.loadGroupFolder(filter);
        if (menuNodeGroupFolderNode != null) {
            // Saved settings are keyed by a menu type derived from the target type, preset flag
            // and directory group; a null type means no settings apply and the tree is returned as
            // loaded.
            MenuType menuType = MenuType.getMenuType(publishTargetType, presetPublish, dirGroup);
            if (menuType != null) {
                // Loads only this user's items for the single menu type; keys are menu node ids or
                // folder paths as built by getFullPath.
                Map<String, WorkbenchPublishOrderItem> workbenchPublishOrderItemMap = getWorkbenchPublishOrderDao().loadWorkbenchPublishOrder(userId, Collections.singletonList(String.valueOf(menuType.getType())));

                // With no saved items nothing is flagged or reordered, even when filterHidden or
                // needSort is true.
                if (MapUtils.isNotEmpty(workbenchPublishOrderItemMap)) {
                    filterAndOrder(publishTargetType, menuNodeGroupFolderNode, workbenchPublishOrderItemMap, filterHidden, needSort);
                }
            }
        }
        return menuNodeGroupFolderNode;
    }

    /**
     * Works on the root's children only; the root node itself is never hidden or sorted. Filtering
     * runs first, so sorting only touches nodes that survived it.
     */
    private void filterAndOrder(int publishTargetType, GroupFolderNode<AbstractMenuNode> menuNodeGroupFolderNode, Map<String, WorkbenchPublishOrderItem> workbenchPublishOrderItemMap, boolean filterHidden, boolean needSort) {
        List<GroupFolderNode<AbstractMenuNode>> groupFolderNodeList = menuNodeGroupFolderNode.getChildren();
        if (CollectionUtils.isNotEmpty(groupFolderNodeList)) {
            filterByHidden(publishTargetType, groupFolderNodeList, workbenchPublishOrderItemMap, filterHidden, null);
            if (needSort) {
                orderGroupFolderNodeList(publishTargetType, groupFolderNodeList, workbenchPublishOrderItemMap, null);
            }
        }
    }

    /**
     * Recursive and depth first: a folder's published items and subfolders are handled before the
     * folder itself is judged, so hiding spreads from the leaves upward. needFilterHidden chooses
     * between only flagging hidden nodes and also removing them through the iterators. parentPath
     * is null at the top level.
     */
    private void filterByHidden(int publishTargetType, List<GroupFolderNode<AbstractMenuNode>> groupFolderNodeList, Map<String, WorkbenchPublishOrderItem> workbenchPublishOrderItemMap, boolean needFilterHidden, String parentPath) {
        Iterator<GroupFolderNode<AbstractMenuNode>> folderNodeIterator = groupFolderNodeList.iterator();
        while (folderNodeIterator.hasNext()) {
            GroupFolderNode<AbstractMenuNode> groupFolderNode = folderNodeIterator.next();
            //过滤发布列表
            List<AbstractMenuNode> publishedList = groupFolderNode.getPublishedList();
            if (CollectionUtils.isNotEmpty(publishedList)) {
                Iterator<AbstractMenuNode> menuNodeIterator = publishedList.iterator();
                while (menuNodeIterator.hasNext()) {
                    AbstractMenuNode menuNode = menuNodeIterator.next();
                    // Menu items are looked up by their id, while folders are looked up by path.
                    WorkbenchPublishOrderItem menuNodeGroupItem = workbenchPublishOrderItemMap.get(menuNode.getId());
                    //已配置隐藏状态且隐藏
                    if (menuNodeGroupItem != null && menuNodeGroupItem.isHidden()) {
                        // The flag is set even when the node is kept, so callers can still show it
                        // as hidden.
                        menuNode.setHideInDirectory(true);
                        if (needFilterHidden) {
                            menuNodeIterator.remove();
                        }
                    }
                }
            }
            List<GroupFolderNode<AbstractMenuNode>> children = groupFolderNode.getChildren();
            if (CollectionUtils.isNotEmpty(children)) {
                // Passes this folder's full path as the parent, so subfolders get keys such as
                // parent/child.
                filterByHidden(publishTargetType, children, workbenchPublishOrderItemMap, needFilterHidden, getFullPath(publishTargetType, parentPath, groupFolderNode));
            }
            //子文件夹和列表均隐藏则当前文件夹也隐藏
            WorkbenchPublishOrderItem workbenchPublishOrderItem = workbenchPublishOrderItemMap.get(getFullPath(publishTargetType, parentPath, groupFolderNode));
            // Example: a folder whose two items are both flagged and which has no subfolders
            // counts as hidden, and is removed when filtering. A folder with neither items nor
            // subfolders also counts as hidden.
            if (checkAllChildrenHidden(groupFolderNode)) {
                groupFolderNode.setHideInDirectory(true);
                if (needFilterHidden) {
                    folderNodeIterator.remove();
                }
            }
        }
    }

    /**
     * Returns false at the first visible subfolder or item; null or empty lists add nothing
     * visible, so a folder with nothing in it yields true.
     */
    private boolean checkAllChildrenHidden(GroupFolderNode<AbstractMenuNode> groupFolderNode) {
        List<GroupFolderNode<AbstractMenuNode>> children = groupFolderNode.getChildren();
        if (CollectionUtils.isNotEmpty(children)) {
            for (GroupFolderNode<AbstractMenuNode> child : children) {
                if (!child.isHideInDirectory()) {
                    return false;
                }
            }
        }
        List<AbstractMenuNode> publishedList = groupFolderNode.getPublishedList();
        if (CollectionUtils.isNotEmpty(publishedList)) {
            for (AbstractMenuNode menuNode : publishedList) {
                if (!menuNode.isHideInDirectory()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds a folder's key: card library folders use the group name, all other targets use the
     * group id, joined to the parent path with a slash. Example: parent "g1" and folder id "g2"
     * give "g1/g2", and a blank parent gives just "g2".
     */
    private String getFullPath(int publishTargetType, String parentPath, GroupFolderNode menuNode) {
        if (menuNode == null) {
            return null;
        }
        RefPathType refPathType = RefPathType.fromCode(publishTargetType);
        String path = "";
        if (RefPathType.cardLibrary == refPathType) {
            path = menuNode.getGroupName();
        } else {
            path = menuNode.getGroupId();
        }
        if (StringUtils.isNotBlank(parentPath)) {
            return parentPath + "/" + path;
        }
        return path;
    }

    /**
     * Sorts each level in place, folders by full path and each folder's published items by id,
     * using the same saved-order map. It then recurses into subfolders with the folder's path as
     * the new parent.
     */
    private void orderGroupFolderNodeList(int publishTargetType, List<GroupFolderNode<AbstractMenuNode>> groupFolderNodeList, Map<String, WorkbenchPublishOrderItem> workbenchGroupItemMap, String parentPath) {
        groupFolderNodeList.sort(new AbstractWorkbenchPublishOrderComparator(workbenchGroupItemMap) {

            @Override
            protected String getPath(Object object) {
                // parentPath is the path of the level being sorted, captured from the enclosing
                // call.
                return getFullPath(publishTargetType, parentPath, (GroupFolderNode) object);
            }
        });
        for (GroupFolderNode<AbstractMenuNode> groupFolderNode : groupFolderNodeList) {
            List<AbstractMenuNode> publishedList = groupFolderNode.getPublishedList();
            if (CollectionUtils.isNotEmpty(publishedList)) {
                publishedList.sort(new AbstractWorkbenchPublishOrderComparator(workbenchGroupItemMap) {
                    @Override
                    protected String getPath(Object object) {
                        return ((AbstractMenuNode) object).getId();
                    }
                });
            }
            if (CollectionUtils.isNotEmpty(groupFolderNode.getChildren())) {
                orderGroupFolderNodeList(publishTargetType, groupFolderNode.getChildren(), workbenchGroupItemMap, getFullPath(publishTargetType, parentPath, groupFolderNode));
            }
        }
    }

    /**
     * 加载指标体系
     *
     * @return 指标体系
     */
    public List<IListItem> loadMetricSystems() throws AbstractException {
        // Only a domain that also implements IMetricClassificationSystem can list metric systems;
        // otherwise an empty list is returned rather than an error.
        IGroupDomain domain = getPublishDomain(RefPathType.metricLibrary.getCode());
        if (domain instanceof IMetricClassificationSystem) {
            return ((IMetricClassificationSystem) domain).loadMetricSystems();
        }
        return Collections.emptyList();
    }

    /**
     * 获取发布目录领域
     *
     * @param publishTarget 发布对象类型
     * @return 发布目录领域
     * @throws UnsupportedPublishTypeException
     */
    private IGroupDomain getPublishDomain(int publishTarget) throws UnsupportedPublishTypeException {
        RefPathType refPathType = RefPathType.fromCode(publishTarget);
        // Builds a new domain on every call, bound to this instance's user, executor and
        // transaction.
        IGroupDomain domain = WorkbenchGroupDomainFactory.newPublishDomain(userContext, dbExecutor, tx, refPathType);
        if (domain == null) {
            throw new UnsupportedPublishTypeException();
        }
        return domain;
    }

    /**
     * 加载工作台
     *
     * @return 用户的工作台（我的工作台、共享工作台）
     */
    public Map<String, List<WorkbenchVO>> loadWorkbenches() throws AbstractException, SQLException {
        String userID = userContext.getUserId();
        // The user has at most one default row; the workbench it names gets marked on the loaded
        // list.
        WorkbenchDefaultPO defaultPO = getWorkbenchDefaultDao().getDefaultWorkbench(userID);
        List<WorkbenchVO> currentList = loadWorkbenchesByUserId(userID);
        fullDefaultStatus(currentList, defaultPO);

        Map<String, List<WorkbenchVO>> map = new HashMap<>(2);
        map.put("myWorkbenches", currentList);
        // The shared list is always empty here, so only the caller's own workbenches are returned.
        map.put("sharedWorkbenches", Collections.emptyList());
        return map;
    }

    /**
     * 保存工作台
     *
     * @param po 工作台持久化对象
     * @return 工作台ID
     */
    public String saveOrUpdateWorkbench(WorkbenchPO po) throws AbstractException, SQLException {

        ILock lock = null;
        try {
            // The lock is taken outside the transaction and released in finally, so it is held
            // until the transaction has ended.
            lock = LockFactory.createLock(WORKBENCH_USER_LOCK_KEY_PREFIX + userContext.getUserId());
            lock.lock();
            return saveOrUpdateWorkbenchWithTx(po);
        } catch (InterruptedException e) {
            // An interrupt while waiting for the lock is wrapped, so callers see only
            // WorkbenchException.
            throw new WorkbenchException(e);
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    private String saveOrUpdateWorkbenchWithTx(WorkbenchPO po) throws AbstractException, SQLException {
        try {
            // beginRequired starts or joins a transaction; on either checked failure it is marked
            // for rollback and the exception rethrown, and end runs in every case.
            tx.beginRequired();
            return saveOrUpdateWorkbenchWithoutTx(po);
        } catch (AbstractException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    private String saveOrUpdateWorkbenchWithoutTx(WorkbenchPO po) throws AbstractException, SQLException {
        // A non-null id means an update of an existing workbench; a null id means a new one is
        // created.
        boolean isUpdate = po.getWorkbenchId() != null;
        if (isUpdate) {
            // Throws WorkbenchNotFoundException for an unknown id and
            // WorkbenchNotPermissionException when another user owns the workbench.
            WorkbenchPO existing = getWorkbench(po.getWorkbenchId());
            checkOperatePermission(existing);
            getWorkbenchDao().updateWorkbench(po);
        } else {
            Integer count = getWorkbenchDao().getWorkbenchCountByUserId(userContext.getUserId());
            // The count is read inside the lock and the transaction; with the default limit of 10,
            // a count of 10 or more refuses the new workbench.
            if (count >= getUserCreateWorkbenchCount()) {
                throw new OverCreateWorkbenchCountException();
            }
            String id = getWorkbenchDao().saveWorkbench(po);
            // The generated id is written back to the caller's object and returned.
            po.setWorkbenchId(id);
        }
        return po.getWorkbenchId();
    }

    /**
     * 复制工作台（暂未实现，返回null）
     *
     * @param vo 工作台VO
     */
    public String copyWorkbench(WorkbenchVO vo) {
        return null;
    }

    /**
     * 删除工作台
     *
     * @param userId     用户ID
     * @param workbenchId 工作台ID
     */
    public void deleteWorkbench(String userId, String workbenchId) throws AbstractException, SQLException {
        ILock lock = null;
        try {
            // Locks on the userId argument, which the count and the delete also use; the owner
            // check below compares against the context user instead.
            lock = LockFactory.createLock(WORKBENCH_USER_LOCK_KEY_PREFIX + userId);
            lock.lock();
            WorkbenchPO po = getWorkbench(workbenchId);
            checkOperatePermission(po);
            Integer count = getWorkbenchDao().getWorkbenchCountByUserId(userId);
            // Example: with one workbench the count is 1, and 1 <= 1, so the delete is refused and
            // the user keeps at least one.
            if (count <= DEFAULT_RETENTION_COUNT) {
                throw new DisableDeleteLastWorkbench();
            }
            deleteWorkbenchWithTx(userId, workbenchId);
            // The thumbnail file is removed only after the transactional delete has returned,
            // using the image path read before the delete.
            deleteWorkbenchThumbnailFile(po);
        } catch (InterruptedException e) {
            throw new WorkbenchException(e);
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    private void deleteWorkbenchWithTx(String userId, String workbenchId) throws AbstractException, SQLException {
        try {
            tx.beginRequired();
            deleteWorkbenchWithoutTx(userId, workbenchId);
        } catch (AbstractException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * Removes the workbench row, its default marker, its pinned tabs and then its design model and
     * references, all inside the caller's transaction.
     */
    private void deleteWorkbenchWithoutTx(String userId, String workbenchId) throws AbstractException, SQLException {
        getWorkbenchDao().deleteWorkbench(userId, workbenchId);
        getWorkbenchDefaultDao().deleteDefaultWorkbench(userId, workbenchId);
        getPinTabBarItemDao().deletePinTableBarItem(userId, workbenchId);
        WorkbenchDesignDomain dsi = new WorkbenchDesignDomain(userContext, dbExecutor, tx);
        dsi.removeWorkbenchModelAndRef(workbenchId);
    }

    /**
     * 获取工作台
     *
     * @param workbenchId 工作台ID
     * @return 工作台持久化对象
     */
    private WorkbenchPO getWorkbench(String workbenchId) throws AbstractException, SQLException {
        // A null or empty id is handled the same way as a record that does not exist.
        if (StringUtils.isEmpty(workbenchId)) {
            throw new WorkbenchNotFoundException();
        }
        WorkbenchPO po = getWorkbenchDao().getWorkbenchByID(workbenchId);
        if (po == null) {
            throw new WorkbenchNotFoundException();
        }
        return po;
    }

    /**
     * 检查操作权限
     *
     * @param po 工作台持久化对象
     */
    private void checkOperatePermission(WorkbenchPO po)
            throws WorkbenchNotPermissionException {
        // Plain string equality on the owner id, so a stored workbench may be changed only by the
        // user who owns it.
        if (!po.getUserId().equals(userContext.getUserId())) {
            throw new WorkbenchNotPermissionException();
        }
    }

    /**
     * 固定页签栏
     *
     * @param list 已固定页签
     */
    public void pinTabBarList(List<PinTabBarItemVO> list)
            throws AbstractException, InterruptedException, SQLException {
        ILock lock = null;
        try {
            // An interrupt while waiting is not wrapped here; it reaches the caller as
            // InterruptedException.
            lock = LockFactory.createLock(WORKBENCH_PIN_TAB_BAR_PREFIX + userContext.getUserId());
            lock.lock();
            pinTabBarListWithTx(list);
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    private void pinTabBarListWithTx(List<PinTabBarItemVO> list)
            throws AbstractIntegratedException, SQLException {
        // Items are converted before the transaction starts, so a bad source type fails before any
        // row is deleted.
        List<PinTabBarItemPO> pinPOs = buildPinTabBarList(list);
        try {
            tx.beginRequired();
            pinTabBarListWithoutTx(pinPOs);
        } catch (AbstractIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * Turns the ordered list into rows. Each row gets a fresh id from dbExecutor, the context
     * user, the current time and its list position as its order. Example: three items get orders
     * 0, 1 and 2. Null or empty input yields an empty list, which clears all pins.
     */
    private List<PinTabBarItemPO> buildPinTabBarList(List<PinTabBarItemVO> list) {
        if (CollectionUtils.isEmpty(list)) {
            return Collections.emptyList();
        }
        List<PinTabBarItemPO> pinList = new ArrayList<>(list.size());
        int order = 0;
        for (PinTabBarItemVO itemVO : list) {
            checkPublishReadPermission(itemVO.getRefId());
            PinTabBarItemPO po = new PinTabBarItemPO();
            po.setId(dbExecutor.genUUID());
            po.setRefId(itemVO.getRefId());
            // SourceEnum.valueOf throws IllegalArgumentException for a source type it does not
            // name.
            po.setSourceEnum(SourceEnum.valueOf(itemVO.getSourceType()));
            po.setPathType(itemVO.getPathType());
            po.setCreateTime(new Date());
            po.setUserId(userContext.getUserId());
            po.setItemOrder((order));
            pinList.add(po);
            order++;
        }
        return pinList;
    }

    /**
     * 加载固定页签列表
     *
     * @return 已固定页签列表
     */
    public List<PinTabBarItemVO> loadPinTabBarList() throws AbstractException, SQLException {
        // Stored rows become view objects, then their names and status are refreshed from the
        // objects they point to.
        List<PinTabBarItemPO> pos = getPinTabBarItemDao().loadPinTableBarItems(userContext.getUserId());
        List<PinTabBarItemVO> vos = new ArrayList<>(pos.size());
        for (PinTabBarItemPO po : pos) {
            PinTabBarItemVO vo = po.toVO();
            vos.add(vo);
        }
        fixPinTabBarList(vos);
        return vos;
    }

    /**
     * Groups the referenced ids by path type and asks one pin tab domain per type for all of its
     * ids in a single call. It then copies the current name and status onto matching items. Items
     * with an unknown path type, no domain or no loaded tab keep their stored values.
     */
    private void fixPinTabBarList(List<PinTabBarItemVO> pinList) throws SQLException, AbstractException {

        Map<RefPathType, List<String>> map = new HashMap<>(5);
        for (PinTabBarItemVO vo : pinList) {
            RefPathType refPathType = RefPathType.fromCode(vo.getPathType());
            if (refPathType == null) {
                continue;
            }
            List<String> ids = map.get(refPathType);
            if (ids == null) {
                ids = new ArrayList<>(1);
                map.put(refPathType, ids);
            }
            ids.add(vo.getRefId());
        }

        // Keyed by tab id alone; if one id is loaded under two path types, the entry from
        // whichever type comes last in the map iteration wins.
        Map<String, AbstractPinTab> latestPinTabs = new HashMap<>(pinList.size());
        for (Map.Entry<RefPathType, List<String>> entry : map.entrySet()) {
            AbstractPinTabDomain domain = WorkbenchPinTabDomainFactory
                    .newPinTabDomain(userContext, dbExecutor, tx, entry.getKey());
            if (domain != null) {
                List<AbstractPinTab> tabs = domain.loadPinTabs(entry.getValue());
                for (AbstractPinTab tab : tabs) {
                    latestPinTabs.put(tab.getId(), tab);
                }
            }
        }

        for (PinTabBarItemVO vo : pinList) {
            AbstractPinTab tab = latestPinTabs.get(vo.getRefId());
            if (tab != null) {
                // An empty name or a null status from the loaded tab does not overwrite the stored
                // value.
                if (StringUtils.isNotEmpty(tab.getName())) {
                    vo.setName(tab.getName());
                }
                if (tab.getStatus() != null) {
                    vo.setStatus(tab.getStatus().toPersistence());
                }
            }
        }
    }

    /**
     * Replaces the whole bar: all of the user's pinned rows are deleted, then the new list is
     * inserted, so content and order match the last call.
     */
    private void pinTabBarListWithoutTx(List<PinTabBarItemPO> pinList)
            throws AbstractIntegratedException, SQLException {
        getPinTabBarItemDao().deletePinTableBarItems(userContext.getUserId());
        if (CollectionUtils.isNotEmpty(pinList)) {
            getPinTabBarItemDao().savePinTableBarItems(pinList);
        }
    }

    /**
     * 发布读取权限校验，当前为空实现
     *
     * @param publishId 发布ID
     */
    private void checkPublishReadPermission(String publishId) {
    }

    /**
     * 更新是否作为默认工作台
     *
     * @param workbenchId 工作台ID
     * @param isDefault      是否作为默认工作台
     */
    public void updateDefaultWorkbenchStatus(String workbenchId, boolean isDefault)
            throws SQLException, AbstractException {
        // Ownership is checked before the transaction starts, so a refused request writes nothing.
        WorkbenchPO po = getWorkbench(workbenchId);
        checkOperatePermission(po);
        try {
            tx.beginRequired();
            updateDefaultWorkbenchWithoutTx(workbenchId, isDefault);
        } catch (AbstractIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * A user has at most one default row. Clearing passes both the user and the workbench id to
     * the delete. Setting updates the existing row to this workbench, or inserts a row when none
     * exists.
     */
    private void updateDefaultWorkbenchWithoutTx(String workbenchId, boolean isDefault) throws AbstractIntegratedException, SQLException {
        if (!isDefault) {
            getWorkbenchDefaultDao().deleteDefaultWorkbench(userContext.getUserId(), workbenchId);
            return;
        }
        WorkbenchDefaultPO po = getWorkbenchDefaultDao().getDefaultWorkbench(userContext.getUserId());
        if (po == null) {
            po = new WorkbenchDefaultPO();
            po.setUserID(userContext.getUserId());
            po.setWorkbenchId(workbenchId);
            getWorkbenchDefaultDao().saveDefaultWorkbench(po);
            return;
        }
        po.setWorkbenchId(workbenchId);
        getWorkbenchDefaultDao().updateDefaultWorkbench(po);
    }

    /**
     * 用户拥有的工作台
     *
     * @param userId 用户ID
     * @return 用户拥有的工作台
     */
    private List<WorkbenchVO> loadWorkbenchesByUserId(String userId) throws AbstractException, SQLException {
        return getWorkbenchDao().listWorkbenchesByUserId(userId);
    }

    /**
     * Marks the first workbench whose id equals the default and stops; with no default row or an
     * empty list nothing changes.
     */
    private void fullDefaultStatus(List<WorkbenchVO> list, WorkbenchDefaultPO po) {
        if (po == null || CollectionUtils.isEmpty(list)) {
            return;
        }
        for (WorkbenchVO vo : list) {
            if (vo.getWorkbenchId().equals(po.getWorkbenchId())) {
                vo.setDefault(true);
                return;
            }
        }
    }

    /**
     * 更新缩略图
     *
     * @param workbenchId 工作台ID
     */
    public void updateWorkbenchThumbnail(String workbenchId, String tempThumbnailFileName) {
        // Stays null until the new file object exists, so the cleanup below only targets a file
        // created by this call.
        String newFileName = null;
        try {
            WorkbenchPO workbenchPO = getWorkbench(workbenchId);
            checkOperatePermission(workbenchPO);
            //新文件
            IFile newFile = FileFactory.newPersistentFile(userContext,
                    null, PersistentFileType.WORKBENCH_THUMBNAIL);
            newFileName = newFile.getName();
            IFileVisitor tempFileVisitor = FileFactory
                    .newFileVisitor(TempFileType.UPLOAD, tempThumbnailFileName);
            // A missing upload ends the call quietly; the record and the old thumbnail stay as
            // they were.
            if (!tempFileVisitor.exists()) {
                return;
            }
            FileFactory.copy(tempFileVisitor, newFile, true);
            // The stored path is switched before the old file is removed; workbenchPO still holds
            // the previous path, so the old file is the one deleted.
            getWorkbenchDao().updateWorkbenchImagePath(workbenchId, newFileName);
            deleteWorkbenchThumbnailFile(workbenchPO);
            deleteFile(tempThumbnailFileName, TempFileType.UPLOAD);
        } catch (IOException e) {
            // On any of the caught failures the new persistent file is removed and the method
            // returns normally.
            deleteFile(newFileName, PersistentFileType.WORKBENCH_THUMBNAIL);
        } catch (SQLException e) {
            deleteFile(newFileName, PersistentFileType.WORKBENCH_THUMBNAIL);
        } catch (AbstractException e) {
            deleteFile(newFileName, PersistentFileType.WORKBENCH_THUMBNAIL);
        }
    }

    public void deleteWorkbenchThumbnail(String workbenchId)
            throws AbstractException, SQLException {
        WorkbenchPO workbenchPO = getWorkbench(workbenchId);
        checkOperatePermission(workbenchPO);
        // Clears the stored path first, then deletes the file it named.
        getWorkbenchDao().deleteWorkbenchImagePath(workbenchId);
        deleteWorkbenchThumbnailFile(workbenchPO);
    }

    /**
     * Nothing happens when no image path is stored.
     */
    private void deleteWorkbenchThumbnailFile(WorkbenchPO po) {
        //旧文件
        String oldFileName = po.getImagePath();
        if (StringUtils.isNotEmpty(oldFileName)) {
            deleteFile(oldFileName, PersistentFileType.WORKBENCH_THUMBNAIL);
        }
    }

    /**
     * Deletes only when the file exists, so a path with no file behind it is ignored.
     */
    private void deleteFile(String fileName, AbstractFileType type) {
        IFileUpdater file = FileFactory.newFileUpdater(userContext,
                type, fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 权限校验
     */
    public void checkPermission(String bizId)
            throws PublishNoPermissionException, SQLException, AbstractIntegratedException {
        // Hands the whole check for the context user and bizId to RefreshDataUtil.
        RefreshDataUtil.checkPermission(userContext.getUserId(), bizId,
                userContext, tx, dbExecutor);
    }

    /**
     * Saves the user's hide and order settings for several menu types in one transaction: for each
     * entry, the old items of its menu type are deleted and the new ones inserted. Entries with no
     * menu type are skipped, and a null or empty list returns without starting a transaction.
     */
    public void saveWorkbenchPublishOrder(List<WorkbenchPublishOrder> list) throws AbstractIntegratedException, SQLException {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        try {
            tx.beginRequired();
            for (WorkbenchPublishOrder workbenchGroup : list) {
                MenuType menuType = MenuType.getMenuType(workbenchGroup.getPublishTargetType(),
                        workbenchGroup.isPresetPublish(), workbenchGroup.getDirectoryGroup());
                if (menuType == null) {
                    continue;
                }
                getWorkbenchPublishOrderDao().deleteWorkbenchPublishOrder(userContext.getUserId(), String.valueOf(menuType.getType()));
                getWorkbenchPublishOrderDao().saveWorkbenchPublishOrder(userContext.getUserId(), String.valueOf(menuType.getType()), workbenchGroup.getWorkbenchPublishOrderItems(), workbenchGroup.isOrderReset());
                // Card group menu types get an extra update call with the same items after the
                // insert.
                if (MenuType.inCardGroup(menuType)) {
                    getWorkbenchPublishOrderDao().updateWorkbenchPublishOrder(userContext.getUserId(), workbenchGroup.getWorkbenchPublishOrderItems());
                }
            }
        } catch (AbstractIntegratedException | SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }
}
