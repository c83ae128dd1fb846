/*
 * Converts a homepage card reference in JSON between a publish id and a "group name/card name"
 * path for the current user. It also returns a group's name for reference export, deletes card
 * groups by space, and supplies data source creators. Both switch methods follow the same pattern:
 * they decode the JSON into a map, add one key only on success, and re-encode the map. Any lookup
 * error is logged and the map is returned as it came in. The only state is a per-instance cache of
 * data source creators keyed by tag.
 */
package kd.bos.mservice.abi.publish.card;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.datasource.DataSourceCreatorFactory;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.publish.domain.IRefPublishDomain;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.target.card.domain.AbstractCardManageDomain;
import com.kingdee.abi.publish.target.card.exception.CardException;
import com.kingdee.abi.publish.target.card.model.CardGroupPO;
import com.kingdee.abi.publish.target.card.model.CardGroupVO;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardDomain extends AbstractCardManageDomain implements IRefPublishDomain
{
	/**
	 * One creator per tag, filled lazily by getDataSourceCreator and kept for the life of this
	 * domain instance.
	 */
	private Map<String, AbstractDomain.IDataSourceCreator> dataSourceCreatorMap = new HashMap<>();
	@Override
	protected AbstractDomain.IDataSourceCreator getDataSourceCreator(String tag)
	{
		AbstractDomain.IDataSourceCreator dataSourceCreator = dataSourceCreatorMap.get(tag);
		// A null entry means "not created yet". If the factory itself returns null, null is
		// stored, so the next call asks the factory again.
		if (dataSourceCreator == null)
		{
			dataSourceCreator = DataSourceCreatorFactory.getDataSourceCreator(userContext, tag);
			dataSourceCreatorMap.put(tag, dataSourceCreator);
		}
		
		return dataSourceCreator;
	}
	
	public CardDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine)
	{
		super(userContext, tx, dbExecutor, scheduleEngine);
	}
	
	@Override
	protected String getUserName(String userId) throws CardException, IntegratedRuntimeException
	{
		return IntegratedHelper.getUserName(userId);
	}

	@Override
	public String switchHomepageCardIdToPath(String jsonContent)
	{
		// When decoding yields null, the raw input is logged and "{}" is returned, so callers
		// always receive JSON text.
		Map<String, String> map = JsonUtil.decodeFromString(jsonContent, Map.class);
		if(map==null){
			LogUtil.info("jsonContent:["+jsonContent+"]");
			return JsonUtil.encodeToString(new HashMap<String,String>());
		}
		String publishId = map.get("QingCardId");
		try
		{
			PublishPO po = loadPublishInfo(publishId);
			// Only cards created by the current user are resolved. For anyone else the map comes
			// back without "QingCardFullPath".
			if (po != null && po.getCreatorId().equals(userContext.getUserId()))
			{
				// The publish record's path holds the id of its card group. The group is found by
				// a linear scan of the user's groups, and the first id match wins.
				String cardGroupId = po.getPath();
				List<CardGroupVO> groups = loadGroups(userContext.getUserId(), false, false, false);
				for (CardGroupVO group : groups)
				{
					if (group.getId().equals(cardGroupId))
					{
						// For example, group "Sales" and card "Q1" give "Sales/Q1", which is the
						// shape switchHomepageCardPathToId expects back.
						String fullPath = group.getName() + '/' + po.getName();
						map.put("QingCardFullPath", fullPath);
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, including a null or unknown "QingCardId", is only logged. The original
			// map is still returned.
			LogUtil.error("switch homepagecard id to path failed", e);
		}
		return JsonUtil.encodeToString(map);
	}

	@Override
	public String switchHomepageCardPathToId(String jsonContent)
	{
		Map<String, String> map = JsonUtil.decodeFromString(jsonContent, Map.class);
		if(map==null){
			LogUtil.info("jsonContent:["+jsonContent+"]");
			return JsonUtil.encodeToString(new HashMap<String,String>());
		}
		String qingCardPath = map.get("QingCardFullPath");
		if(qingCardPath!=null)
		{
			String[] subStrings = qingCardPath.split("/");
			// Only a path with exactly two parts is resolved. "Sales/Q1" works, but a group or
			// card name containing '/' splits into more parts and the map is returned untouched.
			if(subStrings.length==2)
			{
				String groupName = subStrings[0];
				String cardName = subStrings[1];
				try
				{
					// The lookup uses group name, card name, the current user and the same type
					// code 5 that CardService.regist registers under. Whatever id it returns is
					// stored under "QingCardId".
					String publishId = getPublishCardDao().loadPublishId(groupName, cardName, userContext.getUserId(), 5);
					map.put("QingCardId",publishId);
				}
				catch(Exception e)
				{
					LogUtil.error("switch homepagecard path to id failed", e);
				}
			}
		}
		return JsonUtil.encodeToString(map);
	}

	@Override
    public Map<String, String> loadFullPath(String pathCode, String publishId) throws SQLException, AbstractException {
        Map<String, String> nameAndFullPath = new HashMap<>(1);
        CardGroupPO cardGroupPO = getPublishCardDao().loadGroupByIdForExport(pathCode);
        // pathCode is used as a group id, and the result holds only that group's name under
        // "REF_PUBLISH_FULL_PATH_KEY".
        nameAndFullPath.put("REF_PUBLISH_FULL_PATH_KEY", cardGroupPO.getName());
        return nameAndFullPath;
    }
	
	@Override
	public void deleteGroupBySpaceId(String spaceId) throws AbstractIntegratedException, SQLException {
	    getPublishCardDao().deleteGroupBySpaceId(spaceId);
	}
}
