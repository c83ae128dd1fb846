// Stand-in for the engine's sources that can link a data row to the form it comes from.
package com.kingdee.abi.linkage;

import java.util.List;

import com.kingdee.abi.common.cache.LinkageContext;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.model.designtime.AbstractEntity;

public interface ILinkageSourceSupporter {
	void collectLinkageFormInfo(UserContext userContext, LinkageContext linkageContext, List<AbstractEntity> entityList);
}
