/*
 * Registers the bill-specific handler classes with four shared factories, keying each by the bill
 * publish source or the bill from-type, so those factories can pick the bill handlers.
 */
package kd.bos.mservice.abi.bill;

import com.kingdee.abi.dashboard.reference.impl.RefPublishPrepareDataHandlerFactory;
import com.kingdee.abi.preparedata.handler.PrepareDataHandlerFactory;
import com.kingdee.abi.preparedata.handler.publish.PublishPrepareDataHandleFactory;
import com.kingdee.abi.preparedata.handler.timingpush.source.TimingPushSourcePrepareDataHandlerFactory;
import com.kingdee.abi.preparedata.task.FromType;
import com.kingdee.abi.publish.model.PublishSourceEnum;

import kd.bos.mservice.abi.bill.preparedata.handler.BillPrepareDataHandler;
import kd.bos.mservice.abi.bill.preparedata.timingpush.BillSourcePrepareDataHandler;
import kd.bos.mservice.abi.bill.refhandler.BillRefHandler;

public class BillService {
    /**
     * Static and stateless; it passes classes, not instances, to the factories.
     */
    public static void regist() {
        RefPublishPrepareDataHandlerFactory.registerPublishRefHandler(PublishSourceEnum.bill, BillRefHandler.class);
        PrepareDataHandlerFactory.registerHandler(FromType.bill, BillPrepareDataHandler.class);
        // The same BillPrepareDataHandler class serves both the from-type registration above and
        // the published-data registration here.
        PublishPrepareDataHandleFactory.registerPublishedHandler(PublishSourceEnum.bill, BillPrepareDataHandler.class);
        TimingPushSourcePrepareDataHandlerFactory.registerHandler(PublishSourceEnum.bill,
            BillSourcePrepareDataHandler.class);
   }
}
