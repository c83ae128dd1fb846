// Stand-in for the engine's retention setting of push records: how many of a push configuration's records are kept.
package com.kingdee.abi.publish.model;

public class PushRecordConfig {
	private final int maxCount;

	public PushRecordConfig(int maxCount) {
		this.maxCount = maxCount;
	}

	public int getMaxCount() {
		return maxCount;
	}
}
