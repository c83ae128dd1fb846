// Stand-in for the engine's database-manage service base: the host calls its hooks by name;
// loadDBRefDetail lists the detail of one reference through the registered provider.
package com.kingdee.abi.dbmanage;

import java.util.Date;
import java.util.Map;

import com.kingdee.abi.common.service.AbstractInjectedService;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.data.exception.UnSupportDataSourceException;
import com.kingdee.abi.data.exception.api.OpenAPIException;
import com.kingdee.abi.dbmanage.model.DBRefInfo;
import com.kingdee.abi.dbmanage.reference.IProviderDBRefDetail;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

public abstract class AbstractDBManageService extends AbstractInjectedService {
	protected abstract boolean checkDBManagePermImpl(Map<String, String> params);

	protected abstract byte[] openAPIInitialCheck(Map<String, String> params) throws OpenAPIException, UnSupportDataSourceException;

	protected abstract boolean isCosmicK3CloudFormalProduct();

	public byte[] loadDBRefDetail(Map<String, String> params) throws Exception {
		DBRefInfo dbRefInfo = new DBRefInfo();
		dbRefInfo.setFromId(params.get("fromId"));
		dbRefInfo.setFromType(params.get("fromType"));
		dbRefInfo.setCreatorId(userContext.getUserId());
		dbRefInfo.setCreateTime(new Date());
		IProviderDBRefDetail provider = CustomStrategyRegistrar.getStrategy(IProviderDBRefDetail.class);
		provider.setUserContext(userContext);
		provider.setDBExecutor(dbExecutor);
		provider.setTx(tx);
		return ResponseUtil.output(new ResponseSuccessWrap(provider.getDBRefDetail(dbRefInfo)));
	}
}
