/*
 * Places business tags in the space of their parent resource by delegating to SpaceAccessUtil,
 * with no DAO of its own. Ids that PublishUtil.isPublish accepts are resolved as PUBLISH
 * resources, and all others as THEME resources. When nothing resolves and a current user context
 * exists, the tag is instead attributed to that user's id as a BIZ_TAG entry.
 */
package kd.bos.mservice.abi.space.theme;

import com.kingdee.abi.collaboration.access.ISpaceIdConverter;
import com.kingdee.abi.collaboration.access.SpaceAccessUtil;
import com.kingdee.abi.collaboration.access.SpaceResourceEntry;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.util.PublishUtil;
import com.kingdee.abi.util.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 业务标签的资源ID转换器
 *
 */
public class BizTagConverter implements ISpaceIdConverter {

    @Override
    public SpaceResourceEntry convert(String resourceId) throws AbstractIntegratedException, SQLException {
        //业务标签归属其对应的父空间资源（即主题或发布）所在的空间
        SpaceResourceEntry bizTagEntry;
        if (PublishUtil.isPublish(resourceId)) {
            // 如果该业务标签是发布的，则查看该发布原空间
            bizTagEntry = SpaceAccessUtil.convertToSpaceResourceEntry(resourceId, SpaceResourceEnum.PUBLISH);
        } else {
            //如果该业务标签不是发布的，就当作是主题管理的，查看其主题原空间
            bizTagEntry = SpaceAccessUtil.convertToSpaceResourceEntry(resourceId, SpaceResourceEnum.THEME);
        }

        //主题管理的业务标签要有两个节点： 1.“创建空间” 根据实际所属空间来转让归属  2.普通“业务标签” 转让时还是根据转让用户去归属到对应用户空间
        if (!bizTagEntry.isExist() && UserContext.getCurrent() != null) {
            // The current user's id fills the space-id slot, so an unresolved tag follows the
            // user.
            return SpaceResourceEntry.exist(UserContext.getCurrent().getUserId(), SpaceResourceEnum.BIZ_TAG, resourceId);
        }
        // The type here is SPACE rather than BIZ_TAG, and the space id comes from the parent
        // entry; this is also reached when the parent is missing but no user context is set.
        return SpaceResourceEntry.exist(bizTagEntry.getSpaceId(), SpaceResourceEnum.SPACE, resourceId);
    }

    @Override
    public List<SpaceResourceEntry> convert(List<String> resourceIds) throws AbstractIntegratedException, SQLException {
        // Returning early for a null or empty list means the fallback below never has to deal with
        // an empty input when it calls resourceIds.get(0).
        if (CollectionUtils.isEmpty(resourceIds)) {
            return Collections.emptyList();
        }
        // Both split lists are sized to the full input, so neither needs to grow whichever way the
        // ids fall.
        List<String> publishIds = new ArrayList<>(resourceIds.size());
        List<String> themeIds = new ArrayList<>(resourceIds.size());
        List<SpaceResourceEntry> entries = new ArrayList<>(resourceIds.size());
        for (String bizTag : resourceIds) {
            if (PublishUtil.isPublish(bizTag)) {
                publishIds.add(bizTag);
            } else {
                themeIds.add(bizTag);
            }
        }
        // Publish-side entries are added before theme-side ones, so the output is grouped by kind
        // rather than kept in input order.
        entries.addAll(SpaceAccessUtil.convertToSpaceResourceEntries(publishIds, SpaceResourceEnum.PUBLISH));
        entries.addAll(SpaceAccessUtil.convertToSpaceResourceEntries(themeIds, SpaceResourceEnum.THEME));
        //主题管理的业务标签要有两个节点： 1.“创建空间” 根据实际所属空间来转让归属  2.普通“业务标签” 转让时还是根据转让用户去归属到对应用户空间
        if (entries.size() == 0 && UserContext.getCurrent() != null) {
            // The fallback fires only when the two utility calls together returned nothing, and it
            // covers just the first id; for example, [t1, t2] with no parents yields one BIZ_TAG
            // entry for t1 under the user's id.
            entries.add(SpaceResourceEntry.exist(UserContext.getCurrent().getUserId(), SpaceResourceEnum.BIZ_TAG, resourceIds.get(0)));
        }
        return entries;
    }
}
