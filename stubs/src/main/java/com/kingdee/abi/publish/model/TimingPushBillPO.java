// Stand-in for the engine's bill that a timed push sends: the control key of its form's data and its stored filter.
package com.kingdee.abi.publish.model;

public class TimingPushBillPO {
	private final String ctrKey;

	private final byte[] filterContent;

	public TimingPushBillPO(String ctrKey, byte[] filterContent) {
		this.ctrKey = ctrKey;
		this.filterContent = filterContent;
	}

	public String getCtrKey() {
		return ctrKey;
	}

	public byte[] getFilterContent() {
		return filterContent;
	}
}
