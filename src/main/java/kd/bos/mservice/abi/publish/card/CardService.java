/*
 * Card publish service. Its static regist binds this service, CardPublishTargetDomain and
 * CardDomain to key 5 in their respective factories. Each service instance lazily creates one
 * CardDomain from its own context, transaction manager, executor and schedule engine, then reuses
 * it. The two homepage-card conversions are forwarded to that domain unchanged.
 */
package kd.bos.mservice.abi.publish.card;

import com.kingdee.abi.publish.PublishManageDomainFactory;
import com.kingdee.abi.publish.PublishServcieFactory;
import com.kingdee.abi.publish.domain.AbstractPublishManageDomain;
import com.kingdee.abi.publish.target.PublishTargetDomainFactory;
import com.kingdee.abi.publish.target.card.AbstractCardManageService;

public class CardService extends AbstractCardManageService
{
	public static void regist()
	{
		PublishServcieFactory.registPublishServcie(5, CardService.class);
		PublishTargetDomainFactory.registPublishTargetDomain(5, CardPublishTargetDomain.class);
		PublishManageDomainFactory.registPublishManageDomain(5, CardDomain.class);
	}
	
	/**
	 * Created on first use by getPublishManageDomain and then shared by every call on this service
	 * instance.
	 */
	private CardDomain cardDomain;
	
	@Override
	protected AbstractPublishManageDomain getPublishManageDomain()
	{
		if(cardDomain == null)
		{
			cardDomain = new CardDomain(userContext, tx, dbExecutor, scheduleEngine);
		}
		
		return cardDomain;
	}
	
	@Override
	public String switchHomepageCardIdToPath(String jsonContent)
	{
		// The cast relies on getPublishManageDomain returning the CardDomain it builds. An
		// override that returns another domain type would throw ClassCastException here.
		CardDomain cardDomain = (CardDomain) getPublishManageDomain();
		return cardDomain.switchHomepageCardIdToPath(jsonContent);
	}

	@Override
	public String switchHomepageCardPathToId(String jsonContent)
	{
		CardDomain cardDomain = (CardDomain) getPublishManageDomain();
		return cardDomain.switchHomepageCardPathToId(jsonContent);
	}
}
