/*
 * Service facade that takes its user context, transaction and executor through setters, then
 * builds a CardCtrlDomain on the first query. The setters must run before that first query. Each
 * query catches any exception, logs it and returns a fallback value instead of throwing.
 */
package kd.bos.mservice.abi.publish.card.cardctrl;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.util.LogUtil;

import java.util.Map;

public class CardCtrlService implements IUserContextable, IDBAccessable{
	private UserContext userContext;
	private ITransactionManagement tx;
	private IDBExecutor dbExecutor;
	private CardCtrlDomain devCtrlCardDomain;

	/**
	 * The domain captures the current field values once, so setter calls made after it exists do
	 * not reach it.
	 */
	private CardCtrlDomain getDevCtrlCardDomain() {
		if (devCtrlCardDomain == null) {
			devCtrlCardDomain = new CardCtrlDomain(userContext, tx, dbExecutor);
		}

		return devCtrlCardDomain;
	}

	@Override
	public void setUserContext(final UserContext userContext) {
		this.userContext = userContext;
	}


	@Override
	public void setTx(final ITransactionManagement tx) {
		this.tx = tx;
	}

	@Override
	public void setDBExecutor(final IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	/**
	 * Returns null on failure, but an empty map when the ref id is simply unknown.
	 */
	public Map<String,String> getRefInfoByRefId(String devCtrlRefId) {
		try {
			return getDevCtrlCardDomain().loadRefInfoByRefId(devCtrlRefId);
		} catch (Exception e) {
			LogUtil.error("get card ctrl ref info failed" , e);
			return null;
		}
	}

	/**
	 * This fallback returns the ref id, while the domain's own not-found fallback returns the
	 * publish id.
	 */
	public String getPublishName(String devCtrlRefId) {
		try {
			return getDevCtrlCardDomain().loadRefName(devCtrlRefId);
		} catch (Exception e) {
			//获取失败时直接返回ctrlRefId
			LogUtil.error("get card ctrl publish name failed", e);
			return devCtrlRefId;
		}
	}

	public Map<String, String> getRefInfoByCtrlId(String formId, String ctrlId) {
		try {
			return getDevCtrlCardDomain().loadRefInfoByCtrlId(formId, ctrlId);
		} catch (Exception e) {
			LogUtil.error("get card ctrl ref info failed", e);
			return null;
		}
	}
}
