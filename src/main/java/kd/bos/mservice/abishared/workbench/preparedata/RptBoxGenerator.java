/*
 * Resolves the publish record, then loads the theme named by its tag id for the publish creator.
 * The publish id stays the reference used in the share tag.
 */
package kd.bos.mservice.abishared.workbench.preparedata;

import com.kingdee.abi.publish.domain.CommonPublishDomain;
import com.kingdee.abi.publish.model.PublishPO;

/**
 * 发布的报表：报表来源主题（发布的标识）的模型，数据属于发布人
 */
public class RptBoxGenerator extends AbstractBoxGenerator {

	@Override
	protected BoxExtractDataInfo generate(String publishId) throws Exception {
		PublishPO publishPO = new CommonPublishDomain(userContext, tx, dbExecutor).checkPublishExist(publishId);
		return createBoxExtractDataInfo(publishId, publishPO.getTagId(), publishPO.getCreatorId());
	}
}
