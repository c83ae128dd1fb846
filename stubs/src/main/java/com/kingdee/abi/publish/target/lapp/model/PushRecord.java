// Stand-in for the engine's record of one light-app push (a row of T_ABI_PUSH_RECORD).
package com.kingdee.abi.publish.target.lapp.model;

public class PushRecord {
	private String configId;

	private String name;

	private PushTriggerTypeEnum triggerType;

	public String getConfigId() {
		return configId;
	}

	public void setConfigId(String configId) {
		this.configId = configId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PushTriggerTypeEnum getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(PushTriggerTypeEnum triggerType) {
		this.triggerType = triggerType;
	}
}
