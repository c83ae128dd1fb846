// Stand-in for the engine's description of a data set: the subject's tables with their fields (and data profiles).
package com.kingdee.abi.ai.recall.model.dto;

import java.util.List;
import java.util.Map;

public class DatasetInfoDTO {
	private final String subjectId;

	private final List<Map<String, Object>> tables;

	public DatasetInfoDTO(String subjectId, List<Map<String, Object>> tables) {
		this.subjectId = subjectId;
		this.tables = tables;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public List<Map<String, Object>> getTables() {
		return tables;
	}
}
