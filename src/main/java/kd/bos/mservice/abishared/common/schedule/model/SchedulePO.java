/*
 * Plain holder for one scheduled job's id and the id of the object the job was created from, with
 * getters and setters.
 */
package kd.bos.mservice.abishared.common.schedule.model;

/**
 * 一次调度执行的作业：作业id和作业的来源对象id
 */
public class SchedulePO {
	private String pkId;

	private String sourceID;

	public String getPkId() {
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	public String getSourceID() {
		return sourceID;
	}

	public void setSourceID(String sourceID) {
		this.sourceID = sourceID;
	}
}
