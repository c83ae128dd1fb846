/*
 * Adds to the common callback a start step that returns the row progress processor.
 */
package kd.bos.mservice.abi.bill.preparedata;

import com.kingdee.abi.preparedata.handler.ICommonCallbackFunction;

public interface IBillPrepareDataCallBack extends ICommonCallbackFunction {
	public BillMserviceProgressProcessor start();
}
