/*
 * Progress callback for a shared preparation run that publishes nothing to a client channel.
 * Instead it writes the progress model into the global session cache after every change: on start,
 * on each row report, on a metadata change and on finish. finishAll also keeps the exception so
 * getException can return it later.
 */
package kd.bos.mservice.abi.bill.preparedata;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.session.IGlobalSession;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.preparedata.cache.ProgressModel;

public class ShareBillPrepareDataCallbackImpl implements IBillPrepareDataCallBack {

	private BillMserviceProgressProcessor progressProcessor;
	private ProgressModel progressModel;
	/**
	 * The global session is fetched once, when the callback is constructed.
	 */
	private IGlobalSession globalQingSession = SessionUtil.getGlobalSessionImpl();
	private AbstractException e;

	public ShareBillPrepareDataCallbackImpl(ProgressModel progressModel) {
		this.progressModel = progressModel;
	}

	@Override
	public BillMserviceProgressProcessor start() {
		progressProcessor = new BillMserviceProgressProcessor(-1);
		progressModel.setTotalEntity(1);
		progressProcessor.setDealtRowsChangedLisenter(new BillMserviceProgressProcessor.IDealtRowsChangedLisenter() {

			@Override
			public void fireDataChanged(long dealRows) {
				progressModel.setDealRows(dealRows);
				globalQingSession.setCache(progressModel);
			}
		});
		// Caching here makes the total entity count visible before any rows are reported.
		globalQingSession.setCache(progressModel);
		return progressProcessor;
	}

	@Override
	public void setMetaChanged(boolean metaChanged) {
		progressModel.setMetaChanged(metaChanged);
		globalQingSession.setCache(progressModel);
	}

	@Override
	public AbstractException getException() {
		return e;
	}

	@Override
	public void finishAll(AbstractException exception) {
		this.e = exception;
		progressModel.finish(exception);
		globalQingSession.setCache(progressModel);
	}

}
