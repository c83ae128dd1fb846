// Stand-in for the engine's AI data-query settings of one subject: enabled flag, input placeholder, suggestions.
package com.kingdee.abi.ai.config.model.vo;

import java.util.ArrayList;
import java.util.List;

public class SubjectConfigVO {
	private final String subjectId;

	private final Boolean enabled;

	private final String placeholder;

	private final List<SuggestVO> suggests = new ArrayList<>();

	public SubjectConfigVO(String subjectId, Boolean enabled, String placeholder) {
		this.subjectId = subjectId;
		this.enabled = enabled;
		this.placeholder = placeholder;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public List<SuggestVO> getSuggests() {
		return suggests;
	}
}
