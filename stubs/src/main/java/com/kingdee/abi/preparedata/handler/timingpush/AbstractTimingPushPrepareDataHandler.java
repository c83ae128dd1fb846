// Stand-in for the engine's handler of a timed push's data: it reads the source of the push configuration (FSOURCEID,
// FSOURCETYPE, FBIZTAG, FCREATORID of the configuration's row) and hands it to the handler registered for that type of
// source (the source type's number is its place in PublishSourceEnum); a source of a type with no handler is prepared
// elsewhere. A bill source's stored bill is the row of T_ABI_PUBLISH_BILL of that id.
package com.kingdee.abi.preparedata.handler.timingpush;

import java.sql.SQLException;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.preparedata.exception.PrepareDataException;
import com.kingdee.abi.preparedata.handler.timingpush.source.TimingPushSourcePrepareDataHandlerFactory;
import com.kingdee.abi.preparedata.handler.timingpush.source.impl.AbstractTimingPushSourcePrepareDataHandler;
import com.kingdee.abi.publish.dao.BillManagerDao;
import com.kingdee.abi.publish.model.BillModel;
import com.kingdee.abi.publish.model.PublishSourceEnum;
import com.kingdee.abi.publish.model.TimingPushBillPO;

public abstract class AbstractTimingPushPrepareDataHandler {
	private final TimingPushPrepareDataContext context;

	protected AbstractTimingPushPrepareDataHandler(TimingPushPrepareDataContext context) {
		this.context = context;
	}

	public void createDataSource() throws AbstractException, SQLException {
		String[] source = context.getDBExecutor().query("SELECT FSOURCEID, FSOURCETYPE, FBIZTAG, FCREATORID FROM " + context.getConfigTable()
				+ " WHERE FID = ?", new Object[] { context.getConfigId() },
				rs -> rs.next() ? new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) } : null);
		if (source == null || source[0] == null || source[1] == null) {
			return;
		}
		PublishSourceEnum sourceType = PublishSourceEnum.valueOf(source[1]);
		AbstractTimingPushSourcePrepareDataHandler handler = TimingPushSourcePrepareDataHandlerFactory.newHandler(sourceType, context);
		if (handler != null) {
			handler.createTimingPushDataSource(context.getTag(), source[0], sourceType.ordinal(), source[2], source[3], this);
		}
	}

	public TimingPushBillPO getBillPO(String sourceId) throws AbstractException, SQLException {
		BillManagerDao billManagerDao = new BillManagerDao(context.getDBExecutor());
		BillModel bill = billManagerDao.findBillByPublishId(sourceId);
		if (bill == null) {
			throw new PrepareDataException("no bill of the push source " + sourceId);
		}
		return new TimingPushBillPO(bill.getCtrKey(), billManagerDao.loadFilterContent(sourceId));
	}
}
