/*
 * Maps Lapp push configuration ids to LAPP_PUSH space-resource entries through one LappDao. The
 * single-id convert loads the configuration by its id and returns not-exist when nothing comes
 * back, and otherwise an existing entry in the configuration's space. The list convert maps only
 * the configurations the batch load returns, so ids with no configuration are dropped and the list
 * can be shorter than the input.
 */
package kd.bos.mservice.abi.space.publish;

import com.kingdee.abi.collaboration.access.ISpaceIdConverter;
import com.kingdee.abi.collaboration.access.SpaceResourceEntry;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.lapp.model.LappSchedulePushConfigModel;
import com.kingdee.abi.publish.target.lapp.dao.LappDao;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

/**
 * Lapp推送配置的资源ID转换器
 *
 */
public class LappPushIdConverter implements ISpaceIdConverter {

    /**
     * Built once from the shared executor; both convert methods use this instance.
     */
    private LappDao lappDao = new LappDao(DBExecutorImpl.getInstance());

    @Override
    public SpaceResourceEntry convert(String resourceId) throws AbstractIntegratedException, SQLException {
        LappSchedulePushConfigModel pushConfigModel = lappDao.loadConfigInfoByFid(resourceId);
        if (pushConfigModel == null) {
            return SpaceResourceEntry.notExist(SpaceResourceEnum.LAPP_PUSH, resourceId);
        }
        // The entry uses the requested resourceId, with the space id taken from the loaded
        // configuration.
        return SpaceResourceEntry.exist(pushConfigModel.getSpaceId(), SpaceResourceEnum.LAPP_PUSH, resourceId);
    }

    @Override
    public List<SpaceResourceEntry> convert(List<String> resourceIds) throws AbstractIntegratedException, SQLException {
        // Result ids come from pushConfigModel.getId() and follow the DAO's order; for example,
        // three ids with two known give two entries.
        return lappDao.loadPushConfigByIds(resourceIds)
                .stream()
                .map(
                        pushConfigModel ->
                                SpaceResourceEntry.exist(pushConfigModel.getSpaceId(),
                                        SpaceResourceEnum.LAPP_PUSH, pushConfigModel.getId())
                )
                .collect(Collectors.toList());
    }

}
