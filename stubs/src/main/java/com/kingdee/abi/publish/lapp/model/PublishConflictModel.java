// Stand-in for the engine's answer of the light-app server's name-duplicate check.
package com.kingdee.abi.publish.lapp.model;

import java.util.List;

public class PublishConflictModel {
	private List<ImportAnalysisModel> data;

	public List<ImportAnalysisModel> getData() {
		return data;
	}
}
