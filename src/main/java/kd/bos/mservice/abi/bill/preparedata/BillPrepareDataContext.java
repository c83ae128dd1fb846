/*
 * Holds the request parameters of one bill data preparation run, such as the business tag, page
 * and creator ids and the filter as raw bytes, together with the callback that reports its
 * progress. Unless a callback is injected through the setter, one is created lazily from the
 * context's progress model.
 */
package kd.bos.mservice.abi.bill.preparedata;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.preparedata.preparedatacontext.AbstractPrepareDataContext;

public class BillPrepareDataContext extends AbstractPrepareDataContext {
	private String bizTag;
	private String ctrKey;
	private String pageId;
	private String creatorId;
	private byte[] filterContent;
	private IBillPrepareDataCallBack billPrepareDataCallBackImpl;

	public String getBizTag() {
		return bizTag;
	}

	public void setBizTag(String bizTag) {
		this.bizTag = bizTag;
	}

	public String getCtrKey() {
		return ctrKey;
	}

	public void setCtrKey(String ctrKey) {
		this.ctrKey = ctrKey;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public byte[] getFilterContent() {
		return filterContent;
	}

	public void setFilterContent(byte[] filterContent) {
		this.filterContent = filterContent;
	}

	/**
	 * The progress model should be in place before the first call, because the default callback is
	 * built from it and kept afterwards.
	 */
	public IBillPrepareDataCallBack getBillPrepareDataCallBackImpl() {
		if (null == billPrepareDataCallBackImpl) {
			billPrepareDataCallBackImpl = new BillPrepareDataCallBackImpl(getProgressModel());
		}
		return billPrepareDataCallBackImpl;
	}

	public void setBillPrepareDataCallBackImpl(IBillPrepareDataCallBack billPrepareDataCallBackImpl) {
		this.billPrepareDataCallBackImpl = billPrepareDataCallBackImpl;
	}

	/**
	 * This only reads an existing callback and never creates one, so it returns null if no
	 * callback was set or lazily created yet.
	 */
	public AbstractException getException() {
		if (billPrepareDataCallBackImpl != null) {
			AbstractException exception = billPrepareDataCallBackImpl.getException();
			if (exception != null) {
				return exception;
			}
		}
		return null;
	}

}
