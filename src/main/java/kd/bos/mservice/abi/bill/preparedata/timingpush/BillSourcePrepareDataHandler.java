/*
 * Turns a scheduled bill source into a prepared data source. It loads the stored bill record for
 * the source id, gets an app id from the business tag, and gets a page id from that app id and the
 * bill's filter content. It then copies the caller's user context, executor, transaction and
 * timestamp into a new BillPrepareDataContext and runs a BillPrepareDataHandler on it. Lookup,
 * encoding and form API failures are rethrown as prepare-data exceptions, as is any exception left
 * on the bill context after createDataSource.
 */
package kd.bos.mservice.abi.bill.preparedata.timingpush;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.preparedata.exception.PrepareDataException;
import com.kingdee.abi.preparedata.handler.timingpush.AbstractTimingPushPrepareDataHandler;
import com.kingdee.abi.preparedata.handler.timingpush.TimingPushPrepareDataContext;
import com.kingdee.abi.preparedata.handler.timingpush.source.impl.AbstractTimingPushSourcePrepareDataHandler;
import com.kingdee.abi.preparedata.task.FromType;
import com.kingdee.abi.publish.model.TimingPushBillPO;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import kd.bos.mservice.abi.bill.data.FormMserviceUtil;
import kd.bos.mservice.abi.bill.exception.FormAPICallException;
import kd.bos.mservice.abi.bill.preparedata.BillPrepareDataContext;
import kd.bos.mservice.abi.bill.preparedata.exception.FormAPICallPrepareDataException;
import kd.bos.mservice.abi.bill.preparedata.handler.BillPrepareDataHandler;

public class BillSourcePrepareDataHandler extends AbstractTimingPushSourcePrepareDataHandler {

	public BillSourcePrepareDataHandler(TimingPushPrepareDataContext prepareContext) {
		super(prepareContext);
	}

	@Override
	public void createTimingPushDataSource(String tag, String sourceId, int sourceType, String bizTag,
			String creatorId, AbstractTimingPushPrepareDataHandler abstractTimingPushPrepareDataHandler)
			throws AbstractException {
		TimingPushBillPO billPO;
		try {
			// SQL failures from the record lookup are wrapped in PrepareDataException so that only
			// AbstractException subtypes leave this method.
			billPO = abstractTimingPushPrepareDataHandler.getBillPO(sourceId);
		} catch (SQLException e) {
			throw new PrepareDataException(e);
		}
		byte[] filterParameter = billPO.getFilterContent();
		String ctrKey = billPO.getCtrKey();

		String appid = "";
		String pageId = "";

		try {
			appid = FormMserviceUtil.getAppId(bizTag);
			// The page id lookup needs the app id resolved on the line above. The stored filter
			// bytes are decoded as UTF-8 before they are passed on.
			pageId = FormMserviceUtil.getPageId(appid, new String(filterParameter, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new FormAPICallPrepareDataException(e);
		} catch (FormAPICallException e) {
			throw new FormAPICallPrepareDataException(e);
		}

		BillPrepareDataContext billPrepareDataContext = new BillPrepareDataContext();
		billPrepareDataContext.setUserContext(prepareContext.getUserContext());
		billPrepareDataContext.setDBExecutor(prepareContext.getDBExecutor());
		billPrepareDataContext.setTx(prepareContext.getTransManagement());

		billPrepareDataContext.setTag(tag);
		billPrepareDataContext.setTimeStamp(prepareContext.getTimeStamp());
		billPrepareDataContext.setFromType(FromType.bill);
		billPrepareDataContext.setDealProgresss(prepareContext.isDealProgresss());
		// Marks this preparation as started by a schedule and not by a user request.
		billPrepareDataContext.setStartBySchedule(true);
		billPrepareDataContext.setBizTag(bizTag);
		billPrepareDataContext.setCtrKey(ctrKey);
		billPrepareDataContext.setPageId(pageId);
		billPrepareDataContext.setCreatorId(creatorId);

		BillPrepareDataHandler billPrepareDataHandler = new BillPrepareDataHandler(billPrepareDataContext);
		billPrepareDataHandler.createDataSource();

		// createDataSource can leave an exception on the context. Rethrowing it here lets the
		// caller see the failure.
		AbstractException e = billPrepareDataContext.getException();
		if (e != null) {
			throw e;
		}

	}

}
