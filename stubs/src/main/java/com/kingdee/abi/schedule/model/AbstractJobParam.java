// Stand-in for the engine's parameters of a scheduled job: its id, type, source and its own parameters.
package com.kingdee.abi.schedule.model;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractJobParam {
	private String pkId;

	private String methodName;

	private String sourceId;

	private String sourceName;

	private Map<String, Object> scheduleParams = new HashMap<>();

	public String getPkId() {
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public Map<String, Object> getScheduleParams() {
		return scheduleParams;
	}

	public void setScheduleParams(Map<String, Object> scheduleParams) {
		this.scheduleParams = scheduleParams;
	}
}
