/*
 * Maps email push configuration ids to EMAIL_PUSH space-resource entries, loading configurations
 * through one EmailConfigDao. A single id with no configuration becomes a not-exist entry, and a
 * found one is placed in its configuration's space. The batch form maps only the configurations
 * returned, so unknown ids are dropped rather than reported as not existing.
 */
package kd.bos.mservice.abi.space.publish;

import com.kingdee.abi.collaboration.access.ISpaceIdConverter;
import com.kingdee.abi.collaboration.access.SpaceResourceEntry;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.target.email.dao.EmailConfigDao;
import com.kingdee.abi.publish.target.email.model.EmailConfig;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public class EmailPushIdConverter implements ISpaceIdConverter {

    /**
     * Created once with a null first argument and the shared executor; it serves both convert
     * methods.
     */
    private EmailConfigDao emailConfigDao = new EmailConfigDao(null, DBExecutorImpl.getInstance());

    @Override
    public SpaceResourceEntry convert(String resourceId) throws AbstractIntegratedException, SQLException {
        EmailConfig emailConfig = emailConfigDao.getEmailConfigById(resourceId);
        if (emailConfig == null) {
            return SpaceResourceEntry.notExist(SpaceResourceEnum.EMAIL_PUSH, resourceId);
        }
        // The returned id is the requested resourceId, not one read back from the configuration.
        return SpaceResourceEntry.exist(emailConfig.getSpaceId(), SpaceResourceEnum.EMAIL_PUSH, resourceId);
    }

    @Override
    public List<SpaceResourceEntry> convert(List<String> resourceIds) throws AbstractIntegratedException, SQLException {
        // Ids in the result come from config.getId(), and entries follow the DAO's result order;
        // an empty query result gives an empty list.
        return emailConfigDao.getEmailConfigByIds(resourceIds)
                .stream()
                .map(
                        config ->
                                SpaceResourceEntry.exist(config.getSpaceId(),
                                        SpaceResourceEnum.EMAIL_PUSH, config.getId())
                )
                .collect(Collectors.toList());
    }
}
