/*
 * Maps email sender ids to EMAIL_SENDER space-resource entries using one EmailSenderDao. A single
 * lookup that finds no sender yields a not-exist entry, and a found sender yields an existing
 * entry in the sender's space. The batch method converts only the senders the DAO returns, so
 * missing ids produce no entry at all.
 */
package kd.bos.mservice.abi.space.publish;

import com.kingdee.abi.collaboration.access.ISpaceIdConverter;
import com.kingdee.abi.collaboration.access.SpaceResourceEntry;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.push.email.dao.EmailSenderDao;
import com.kingdee.abi.push.email.model.EmailSenderVO;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public class EmailSenderIdConverter implements ISpaceIdConverter {

    /**
     * Unlike the publish DAOs, this one is constructed from the shared executor alone; a single
     * instance serves both methods.
     */
    private EmailSenderDao emailSenderDao = new EmailSenderDao(DBExecutorImpl.getInstance());

    @Override
    public SpaceResourceEntry convert(String resourceId) throws AbstractIntegratedException, SQLException {
        EmailSenderVO emailSenderVO = emailSenderDao.getEmailSenderById(resourceId);
        if (emailSenderVO == null) {
            return SpaceResourceEntry.notExist(SpaceResourceEnum.EMAIL_SENDER, resourceId);
        }
        // The caller's resourceId is echoed back and the space id is read from the loaded sender.
        return SpaceResourceEntry.exist(emailSenderVO.getSpaceId(), SpaceResourceEnum.EMAIL_SENDER, resourceId);
    }

    @Override
    public List<SpaceResourceEntry> convert(List<String> resourceIds) throws AbstractIntegratedException, SQLException {
        // Each result id is emailSenderVO.getId(), so entries match returned rows in DAO order,
        // e.g. two ids with one unknown give one entry.
        return emailSenderDao.getEmailSenderByIds(resourceIds).stream()
                .map(
                        emailSenderVO ->
                                SpaceResourceEntry.exist(emailSenderVO.getSpaceId(),
                                        SpaceResourceEnum.EMAIL_SENDER, emailSenderVO.getId())
                )
                .collect(Collectors.toList());
    }

}
