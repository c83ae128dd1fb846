/*
 * Maps publish ids to PUBLISH space-resource entries, loading publish records through one
 * PublishInfoDao. A single id with no record becomes a not-exist entry, and a found record becomes
 * an existing entry in that record's space. The batch form converts only the records the DAO
 * returns, so unknown ids are silently absent from the result rather than flagged.
 */
package kd.bos.mservice.abi.space.publish;

import com.kingdee.abi.collaboration.access.ISpaceIdConverter;
import com.kingdee.abi.collaboration.access.SpaceResourceEntry;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.model.PublishPO;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

/**
 * 发布的资源ID转换器
 *
 */
public class PublishIdConverter implements ISpaceIdConverter {

    /**
     * Created once from the shared executor and used by both convert methods.
     */
    private PublishInfoDao publishInfoDao = new PublishInfoDao(DBExecutorImpl.getInstance());

    @Override
    public SpaceResourceEntry convert(String resourceId) throws AbstractIntegratedException, SQLException {
        PublishPO publishInfo = publishInfoDao.getPublishInfoByInfoId(resourceId);
        if (publishInfo == null) {
            return SpaceResourceEntry.notExist(SpaceResourceEnum.PUBLISH, resourceId);
        }
        // The caller's resourceId is kept as the entry id, and the space id is read from the
        // record.
        return SpaceResourceEntry.exist(publishInfo.getSpaceId(), SpaceResourceEnum.PUBLISH, resourceId);
    }

    @Override
    public List<SpaceResourceEntry> convert(List<String> resourceIds) throws AbstractIntegratedException, SQLException {
        // Each entry's id is publishPO.getId(), so count and order follow the returned records,
        // not the input list.
        return publishInfoDao.getPublishInfoByInfoIds(resourceIds)
                .stream()
                .map(
                        publishPO ->
                                SpaceResourceEntry.exist(publishPO.getSpaceId(),
                                        SpaceResourceEnum.PUBLISH, publishPO.getId())
                )
                .collect(Collectors.toList());
    }
}
