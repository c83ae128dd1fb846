/*
 * Builds the analysis-center group tree for the workbench. loadGroupFolder fetches published
 * analysis-center items through a runtime domain and turns them into GroupFolderNode trees. A
 * synthetic root with id "0" holds the top-level groups. Each group is built recursively from its
 * subgroups and published menu nodes, and groups left with no content are pruned. Menu items
 * become PublishedNodeVO nodes whose ref type is chosen from their source string.
 */
package kd.bos.mservice.abi.workbench.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;
import com.kingdee.abi.publish.target.analysiscenter.domain.AnalysisCenterRuntimeDomain;
import com.kingdee.abi.publish.target.analysiscenter.model.AbstractQingCenterVO;
import com.kingdee.abi.publish.target.analysiscenter.model.QingCenterGroupVO;
import com.kingdee.abi.publish.target.analysiscenter.model.QingCenterMenuVO;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.workbench.domain.IGroupDomain;
import com.kingdee.abi.workbench.model.AbstractMenuNode;
import com.kingdee.abi.workbench.model.GroupEntityFilter;
import com.kingdee.abi.workbench.model.GroupFolderNode;
import com.kingdee.abi.workbench.model.PublishedNodeVO;
import com.kingdee.abi.workbench.model.RefTypeEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnalysisCenterDomain implements IGroupDomain {

    private UserContext userContext;
    private IDBExecutor dbExecutor;
    private ITransactionManagement tx;

    private AnalysisCenterRuntimeDomain analysisCenterRuntimeDomain;

    public AnalysisCenterDomain(UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx) {
        this.userContext = userContext;
        this.dbExecutor = dbExecutor;
        this.tx = tx;
    }

    /**
     * Built on the first call from the constructor's context, transaction and executor, with null
     * as the last argument, and reused by later calls on this instance.
     */
    public AnalysisCenterRuntimeDomain getAnalysisCenterRuntimeDomain() {
        if (analysisCenterRuntimeDomain == null) {
            analysisCenterRuntimeDomain = new AnalysisCenterRuntimeDomain(userContext, tx, dbExecutor, null);
        }
        return analysisCenterRuntimeDomain;
    }

    @Override
    public GroupFolderNode<AbstractMenuNode> loadGroupFolder(GroupEntityFilter filter) throws AbstractException {
        // The filter's preset, hidden and sort flags go straight to the runtime query, which
        // decides which items come back.
        List<AbstractQingCenterVO> abstractQingCenterVOS = getAnalysisCenterRuntimeDomain().loadAnalysisCenterGroupPublishedByPreset(filter.isPreset(), filter.isFilterHidden(), filter.isNeedSort());
        return convertToPublishedGroupTree(abstractQingCenterVOS);

    }

    /**
     * 转成发布分组树, 分组树 + 轻分析节点
     * 默认给一个顶层父id为 "0" 的分组
     */
    private GroupFolderNode<AbstractMenuNode> convertToPublishedGroupTree(List<AbstractQingCenterVO> centerVOS) {
        // No items means no tree: the caller gets null instead of an empty root.
        if (CollectionUtils.isEmpty(centerVOS)) {
            return null;
        }

        int level = 0;
        GroupFolderNode<AbstractMenuNode> publishedGroup = new GroupFolderNode();
        publishedGroup.setGroupId("0");
        publishedGroup.setParentId(null);
        publishedGroup.setLevel(level);
        //分组
        List<GroupFolderNode<AbstractMenuNode>> groupFolderNodes = new ArrayList<>(8);

        for (AbstractQingCenterVO centerVO : centerVOS) {

            // Only groups are taken at the top level, so a menu item placed directly in the list
            // is not added anywhere in the tree. Top-level groups get parent "0" and level 1.
            if (centerVO instanceof QingCenterGroupVO) {
                QingCenterGroupVO groupVO = (QingCenterGroupVO) centerVO;
                GroupFolderNode<AbstractMenuNode> groupFolderNode = buildGroupFolderNodeByLevel("0", groupVO, level + 1);
                if (groupFolderNode != null) {
                    groupFolderNodes.add(groupFolderNode);
                }
            }

        }
        // If every top-level group was pruned, the root is still returned, with its children left
        // unset.
        if (!groupFolderNodes.isEmpty()) {
            publishedGroup.setChildren(groupFolderNodes);
        }

        return publishedGroup;
    }


    /**
     * 递归, 构建发布分组树
     */
    private GroupFolderNode<AbstractMenuNode> buildGroupFolderNodeByLevel(String parentId, QingCenterGroupVO groupVO,
                                                                          int level) {
        List<GroupFolderNode<AbstractMenuNode>> childrenGroupFolder = new ArrayList<>(8);
        List<AbstractMenuNode> publishedVOList = new ArrayList<>(8);
        //遍历children
        for (AbstractQingCenterVO centerVO : groupVO.getChildren()) {
            // Recurses with this group's id as the parent and level plus one. A group at level 1
            // therefore puts its subgroups at level 2 under its own id. Children of any other type
            // are skipped.
            if (centerVO instanceof QingCenterGroupVO) {
                QingCenterGroupVO subGroupVO = (QingCenterGroupVO) centerVO;

                GroupFolderNode<AbstractMenuNode> groupFolderNode = buildGroupFolderNodeByLevel(groupVO.getId(), subGroupVO, level + 1);
                if (groupFolderNode != null) {
                    childrenGroupFolder.add(groupFolderNode);
                }
            } else if (centerVO instanceof QingCenterMenuVO) {
                QingCenterMenuVO menuVO = (QingCenterMenuVO) centerVO;
                AbstractMenuNode publishedVO = buildAbstractPublishVO(menuVO);
                publishedVOList.add(publishedVO);
            }
        }

        // A group with no surviving subgroups and no menu nodes returns null, and callers drop
        // nulls. So a group holding only an empty subgroup is removed as well.
        if (childrenGroupFolder.isEmpty() && publishedVOList.isEmpty()) {
            return null;
        }
        GroupFolderNode<AbstractMenuNode> publishedGroup = new GroupFolderNode();
        publishedGroup.setGroupId(groupVO.getId());
        publishedGroup.setGroupName(groupVO.getName());
        publishedGroup.setParentId(parentId);
        publishedGroup.setLevel(level);
        // Empty lists are stored as null, so consumers see null rather than an empty children or
        // published list.
        publishedGroup.setChildren(childrenGroupFolder.isEmpty() ? null : childrenGroupFolder);
        publishedGroup.setPublishedList(publishedVOList.isEmpty() ? null : publishedVOList);

        return publishedGroup;
    }

    /**
     * 构建发布节点
     */
    private AbstractMenuNode buildAbstractPublishVO(QingCenterMenuVO vo) {
        PublishedNodeVO nodeVO = new PublishedNodeVO();
        nodeVO.setId(vo.getId());
        nodeVO.setName(vo.getName());
        nodeVO.setSchemaId(vo.getSchemaId());
        nodeVO.setSource(vo.getSource());
        nodeVO.setPreset(vo.isPreset());
        RefTypeEnum refTypeEnum = RefTypeEnum.qingcenter_qing;
        // Source "report" or "extreport" selects the report ref type and "dashboard" selects the
        // dashboard type. Any other value, including null, keeps the Qing default.
        if ("report".equals(vo.getSource()) || "extreport".equals(vo.getSource())) {
            refTypeEnum = RefTypeEnum.qingcenter_rpt;
        }
        if ("dashboard".equals(vo.getSource())) {
            refTypeEnum = RefTypeEnum.qingcenter_dsb;
        }
        nodeVO.setRefType(refTypeEnum);
        try {
            nodeVO.setPublishUser(IntegratedHelper.getUserName(vo.getUserId()));
        } catch (IntegratedRuntimeException e) {
            LogUtil.error("getUserName error, e", e);
        }
        nodeVO.setPublishTime(IntegratedHelper.formatDateTime(new Date(vo.getPublishTime())));

        return nodeVO;
    }
}
