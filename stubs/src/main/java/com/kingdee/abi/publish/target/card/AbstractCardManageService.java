// Stand-in for the engine's card manage service: the card manager's requests (save a group, publish a card, a
// publish's full path, a card's data source, delete a space's groups) through the subclass's manage domain and the
// domains registered for the card publish type.
package com.kingdee.abi.publish.target.card;

import java.util.Map;

import com.kingdee.abi.publish.AbstractPublishManageService;
import com.kingdee.abi.publish.PublishManageDomainFactory;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.domain.AbstractPublishManageDomain;
import com.kingdee.abi.publish.domain.IRefPublishDomain;
import com.kingdee.abi.publish.exception.PublishNotFoundException;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.target.PublishTargetDomainFactory;
import com.kingdee.abi.publish.target.card.domain.AbstractCardManageDomain;
import com.kingdee.abi.publish.target.card.domain.AbstractCardPublishTargetDomain;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

public abstract class AbstractCardManageService extends AbstractPublishManageService {
	public abstract String switchHomepageCardIdToPath(String jsonContent);

	public abstract String switchHomepageCardPathToId(String jsonContent);

	private AbstractCardManageDomain getCardManageDomain() {
		return (AbstractCardManageDomain) getPublishManageDomain();
	}

	public byte[] saveGroup(Map<String, String> params) throws Exception {
		return ResponseUtil.output(new ResponseSuccessWrap(getCardManageDomain().saveGroup(params.get("groupName"), params.get("spaceId"))));
	}

	public byte[] publish(Map<String, String> params) throws Exception {
		AbstractCardPublishTargetDomain targetDomain = (AbstractCardPublishTargetDomain) PublishTargetDomainFactory.getPublishTargetDomain(
				AbstractCardPublishTargetDomain.CARD_PUBLISH_TYPE, userContext, tx, dbExecutor, scheduleEngine);
		PublishPO publishInfo = new PublishPO();
		publishInfo.setName(params.get("publishName"));
		publishInfo.setPath(params.get("groupId"));
		return ResponseUtil.output(new ResponseSuccessWrap(targetDomain.savePublish(params.get("tag"), publishInfo).getId()));
	}

	public byte[] loadFullPath(Map<String, String> params) throws Exception {
		PublishPO publishInfo = new PublishInfoDao(dbExecutor).getPublishInfoByInfoId(params.get("publishId"));
		if (publishInfo == null) {
			throw new PublishNotFoundException(params.get("publishId"));
		}
		AbstractPublishManageDomain domain = PublishManageDomainFactory.getPublishManageDomain(publishInfo.getPublishTargetType(), userContext, tx, dbExecutor, scheduleEngine);
		return ResponseUtil.output(new ResponseSuccessWrap(((IRefPublishDomain) domain).loadFullPath(publishInfo.getPath(), publishInfo.getId())));
	}

	public byte[] loadDataSource(Map<String, String> params) throws Exception {
		return ResponseUtil.output(new ResponseSuccessWrap(getCardManageDomain().loadDataSource(params.get("publishId"))));
	}

	public byte[] deleteGroupBySpaceId(Map<String, String> params) throws Exception {
		((IRefPublishDomain) getPublishManageDomain()).deleteGroupBySpaceId(params.get("spaceId"));
		return ResponseUtil.output(new ResponseSuccessWrap(params.get("spaceId")));
	}
}
