/*
 * Builds the workbench tree of published cards: a root with id "0" at level 0 whose children are
 * card groups at level 1. Groups are loaded by publisher or by directory, depending on the filter,
 * and all cards are loaded once. Both lists are pruned to the filter's preset flag, and the
 * "allCard" group is removed. Each group then collects every card that matches it; cards are not
 * removed from the list once placed, so one card can appear in several groups. Groups that end up
 * with no cards are left out.
 */
package kd.bos.mservice.abi.workbench.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.publish.target.card.domain.AbstractCardManageDomain;
import com.kingdee.abi.publish.target.card.exception.CardException;
import com.kingdee.abi.publish.target.card.model.CardGroupVO;
import com.kingdee.abi.publish.target.card.model.CardVO;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.workbench.domain.IGroupDomain;
import com.kingdee.abi.workbench.model.AbstractMenuNode;
import com.kingdee.abi.workbench.model.CardPublishedVO;
import com.kingdee.abi.workbench.model.GroupEntityFilter;
import com.kingdee.abi.workbench.model.GroupFolderNode;
import com.kingdee.abi.workbench.utils.RefTypeConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.mservice.abi.publish.card.CardDomain;

/**
 * <p>
 *     工作台中卡片发布类型获取的领域对象
 * </p>
 *
 */
public class CardLibraryDomain implements IGroupDomain {

    private UserContext userContext;

    private IDBExecutor dbExecutor;

    private ITransactionManagement tx;

    /**
     * Package-private and created lazily as a CardDomain by getCardManageDomain, so it is null
     * before the first getter call.
     */
    AbstractCardManageDomain cardManageDomain;

    public CardLibraryDomain(UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx) {
        this.userContext = userContext;
        this.dbExecutor = dbExecutor;
        this.tx = tx;
    }

    public AbstractCardManageDomain getCardManageDomain() {
        if (cardManageDomain == null) {
            cardManageDomain = new CardDomain(userContext, tx, dbExecutor, null);
        }
        return cardManageDomain;
    }

    @Override
    public GroupFolderNode<AbstractMenuNode> loadGroupFolder(GroupEntityFilter filter) throws AbstractException {
        List<CardGroupVO> cardGroupVOS = this.loadCardGroups(filter);
        // When no groups remain after filtering, the whole tree is null rather than a root with no
        // children.
        if (CollectionUtils.isEmpty(cardGroupVOS)) {
            return null;
        }
        List<CardVO> allCard = getAllCard(filter);
        GroupFolderNode<AbstractMenuNode> publishedGroup = new GroupFolderNode<>();
        publishedGroup.setGroupId("0");
        publishedGroup.setParentId(null);
        publishedGroup.setLevel(0);
        // Level 0 is passed in and getChildrenGroup adds one, so all groups sit at level 1
        // directly under the root, with no deeper nesting.
        List<GroupFolderNode<AbstractMenuNode>> childrenGroupFolder = getChildrenGroup("0", cardGroupVOS, allCard, 0, filter);
        publishedGroup.setChildren(childrenGroupFolder);

        return publishedGroup;
    }


    private List<CardVO> getAllCard(GroupEntityFilter filter) throws AbstractIntegratedException, CardException {

        // 加载所有卡片发布信息，只保留预置状态与过滤条件一致的
        List<CardVO> cardVOS = this.getCardManageDomain().loadAllSelectorPublishInfos(true);

        // Removal happens in place, so the list returned by the manage domain must be modifiable.
        Iterator<CardVO> iter = cardVOS.iterator();
        while(iter.hasNext()){
            CardVO vo = iter.next();
            if(vo.isPreset() != filter.isPreset()){
                iter.remove();
            }
        }

        return cardVOS;
    }



    private List<CardGroupVO> loadCardGroups(GroupEntityFilter filter) throws CardException, AbstractIntegratedException {

        List<CardGroupVO> cardGroupVOs;
        // The publisher grouping is used only for by_publisher; every other directory group type
        // falls back to grouping by directory. The sort flag from the filter is passed through.
        if (GroupEntityFilter.DirectoryGroupType.by_publisher == filter.getDirGroupLevel()) {
            cardGroupVOs = this.getCardManageDomain().loadCardGroupByPerson(true, filter.isNeedSort());
        } else {
            cardGroupVOs = this.getCardManageDomain().loadCardGroupByDirectory(true, filter.isNeedSort());
        }

        // 去掉“全部卡片”分组以及预置状态不一致的分组
        Iterator<CardGroupVO> iter = cardGroupVOs.iterator();
        while (iter.hasNext()) {
            CardGroupVO vo = iter.next();
            if(("allCard".equals(vo.getId()))||(vo.isPreset() != filter.isPreset())){
                iter.remove();
            }
        }

        return cardGroupVOs;
    }

    /**
     * Builds one flat level of groups under rootNodeGroupId, keeping only the groups for which
     * buildPublishedGroupByLevel returned a node.
     */
    private List<GroupFolderNode<AbstractMenuNode>> getChildrenGroup(String rootNodeGroupId, List<CardGroupVO> cardGroupVOS, List<CardVO> allCards, int level, GroupEntityFilter filter) {
        List<GroupFolderNode<AbstractMenuNode>> publishedGroupList = new ArrayList<GroupFolderNode<AbstractMenuNode>>(cardGroupVOS.size());
        for (CardGroupVO cardGroupVO : cardGroupVOS) {

            GroupFolderNode<AbstractMenuNode> publishedGroup = buildPublishedGroupByLevel(cardGroupVO, rootNodeGroupId, level + 1, allCards, filter);

            if (publishedGroup != null) {
                publishedGroupList.add(publishedGroup);
            }
        }
        return publishedGroupList;
    }

    private GroupFolderNode<AbstractMenuNode> buildPublishedGroupByLevel(CardGroupVO cardGroupVO, String parentId, int level, List<CardVO> allCards, GroupEntityFilter filter) {

        GroupFolderNode<AbstractMenuNode> groupFolderNode = new GroupFolderNode<>();
        groupFolderNode.setGroupId(cardGroupVO.getId());
        groupFolderNode.setGroupName(cardGroupVO.getName());
        groupFolderNode.setParentId(parentId);
        groupFolderNode.setLevel(level);

        List<AbstractMenuNode> list = new ArrayList<>(16);
        // Every card is tested against every group, so the cost grows with groups × cards.
        for (CardVO card : allCards) {
            if (needAppend(cardGroupVO, card, filter)) {
                CardPublishedVO nodeVO = new CardPublishedVO();
                nodeVO.setId(card.getId());
                nodeVO.setName(card.getName());
                nodeVO.setSchemaId(card.getSchemaId());
                nodeVO.setSource(card.getPublishSourceType());
                nodeVO.setRefType(RefTypeConverter.getRefType(card.getPublishTargetType(), card.getPublishSourceType()));
                nodeVO.setImagePath(card.getImagePath());
                nodeVO.setPreset(card.isPreset());

                try {
                    nodeVO.setPublishUser(IntegratedHelper.getUserName(card.getCreatorId()));
                } catch (IntegratedRuntimeException e) {
                    // 获取发布人名称失败时只记录错误日志
                    LogUtil.error("getUserName error, e", e);
                }

                nodeVO.setPublishTime(card.getCreateFormatTime());
                list.add(nodeVO);
            }
        }

        // A group with no matching card returns null and is omitted by the caller.
        if (list.isEmpty()) {
            return null;
        } else {
            groupFolderNode.setPublishedList(list);
            return groupFolderNode;
        }
    }


    /**
     * By publisher, the "my release" group matches cards whose creator id equals the current
     * user's id, and any other group matches cards whose creator name equals the group name. By
     * directory, a card matches when its path text equals the group name. For example, a directory
     * group named "Sales" takes cards whose path text is "Sales".
     */
    private boolean needAppend(CardGroupVO groupVO, CardVO card, GroupEntityFilter filter) {
        if (GroupEntityFilter.DirectoryGroupType.by_publisher == filter.getDirGroupLevel()) {
            if (isMyPublishGroup(groupVO)) {
                return this.userContext.getUserId().equals(card.getCreatorId());
            } else {
                return groupVO.getName().equals(card.getCreatorName());
            }
        } else {
            return groupVO.getName().equals(card.getPathText());
        }
    }


    private boolean isMyPublishGroup(CardGroupVO groupVO) {
        // Compares the group name with the localized text for key "myRelease", whose default is
        // 我的发布; if the lookup yields null, no group counts as "my release".
        String name = Messages.getMLS("myRelease", "我的发布", Messages.ProjectName.ABI_THEME);
        if (name != null) {
            return name.equals(groupVO.getName());
        }
        return false;
    }
}
