/*
 * Maps card group ids to space-resource entries of type CARD_GROUP, reading groups through one
 * PublishCardDao. The single-id convert returns a not-exist entry when the lookup finds nothing,
 * and otherwise an existing entry in the group's space. The list convert only maps the rows the
 * batch query returns, so ids without a row get no entry and the result can be shorter than the
 * input.
 */
package kd.bos.mservice.abi.space.publish;

import com.kingdee.abi.collaboration.access.ISpaceIdConverter;
import com.kingdee.abi.collaboration.access.SpaceResourceEntry;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.target.card.dao.PublishCardDao;
import com.kingdee.abi.publish.target.card.model.CardGroupPO;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

/**
 * 卡片分组ID转换器
 *
 */
public class CardGroupIdConverter implements ISpaceIdConverter {

    /**
     * Built once per converter with a null first argument and the shared executor instance; both
     * convert methods use this one DAO.
     */
    private PublishCardDao cardDao = new PublishCardDao(null, DBExecutorImpl.getInstance());

    @Override
    public SpaceResourceEntry convert(String resourceId) throws AbstractIntegratedException, SQLException {
        CardGroupPO cardGroupPO = cardDao.selectGroupById(resourceId);
        if (cardGroupPO == null) {
            return SpaceResourceEntry.notExist(SpaceResourceEnum.CARD_GROUP, resourceId);
        }
        // The entry keeps the caller's resourceId; only the space id comes from the loaded group.
        return SpaceResourceEntry.exist(cardGroupPO.getSpaceId(), SpaceResourceEnum.CARD_GROUP, resourceId);
    }

    @Override
    public List<SpaceResourceEntry> convert(List<String> resourceIds) throws AbstractIntegratedException, SQLException {
        // Each entry takes its id from the row's getfId(), and count and order follow the DAO
        // result; for example, asking for three ids when one is missing yields two entries.
        return cardDao.selectGroupByIds(resourceIds)
                .stream()
                .map(
                        cardGroupPO ->
                                SpaceResourceEntry.exist(cardGroupPO.getSpaceId(),
                                        SpaceResourceEnum.CARD_GROUP, cardGroupPO.getfId())
                )
                .collect(Collectors.toList());
    }

}
