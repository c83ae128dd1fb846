/*
 * Progress callback for bill data preparation that pushes row counts and metadata changes to the
 * client channel and, when the run is shared, to a session-cached copy of the progress model.
 * start creates a row processor with no limit whose listener forwards each report, so start must
 * run before rows are dealt.
 */
package kd.bos.mservice.abi.bill.preparedata;

import com.kingdee.abi.common.framework.server.msgpublish.ServerChannelMessagePublisher;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.preparedata.handler.CommonCallBackFunction;

public class BillPrepareDataCallBackImpl extends CommonCallBackFunction implements IBillPrepareDataCallBack {

	private BillMserviceProgressProcessor progressProcessor;

	public BillPrepareDataCallBackImpl(ProgressModel progressModel) {
		super(progressModel);
	}

	@Override
	public BillMserviceProgressProcessor start() {
		progressProcessor = new BillMserviceProgressProcessor(-1);
		progressModel.setTotalEntity(1);
		// The shared copy is created only once, and only when the model has a share tag.
		if (progressModelCache == null && progressModel.getShareTag() != null) {
			progressModelCache = progressModel.createShareModel();
		}
		progressProcessor.setDealtRowsChangedLisenter(new BillMserviceProgressProcessor.IDealtRowsChangedLisenter() {

			@Override
			public void fireDataChanged(long dealRows) {
				progressModel.setDealRows(dealRows);
				// Publishing to the client depends on the model's flag, while the shared copy is
				// updated whenever it exists.
				if (progressModel.isNeedDealProgress()) {
					ServerChannelMessagePublisher.publishToCurrentClient(progressModel.getChannel(),
							progressModel.toJson());
				}
				if (progressModelCache != null) {
					progressModelCache.setDealRows(dealRows);
					SessionUtil.setCache(progressModelCache);
				}
			}
		});
		return progressProcessor;
	}

	@Override
	public void setMetaChanged(boolean metaChanged) {
		progressModel.setMetaChanged(metaChanged);
		if (progressModel.isNeedDealProgress()) {
			ServerChannelMessagePublisher.publishToCurrentClient(progressModel.getChannel(), progressModel.toJson());
		}
		if (progressModelCache != null) {
			progressModelCache.setMetaChanged(metaChanged);
			SessionUtil.setCache(progressModelCache);
		}
	}

}
