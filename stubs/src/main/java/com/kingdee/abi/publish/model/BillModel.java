// Stand-in for the engine's published bill: the control key of its form's data, its carried data file and when that
// data was extracted.
package com.kingdee.abi.publish.model;

import java.util.Date;

public class BillModel {
	private final String ctrKey;

	private final String qsFileName;

	private final Date extractDataTime;

	public BillModel(String ctrKey, String qsFileName, Date extractDataTime) {
		this.ctrKey = ctrKey;
		this.qsFileName = qsFileName;
		this.extractDataTime = extractDataTime;
	}

	public String getCtrKey() {
		return ctrKey;
	}

	public String getQsFileName() {
		return qsFileName;
	}

	public Date getExtractDataTime() {
		return extractDataTime;
	}
}
