// Stand-in for the engine's dashboard model: its JSON text and the references (the "references" array) it holds.
package com.kingdee.abi.dashboard.model;

import java.util.List;

public class DashboardModel {
	private final String content;

	private final List<ReferenceMap> references;

	public DashboardModel(String content, List<ReferenceMap> references) {
		this.content = content;
		this.references = references;
	}

	public String getContent() {
		return content;
	}

	public List<ReferenceMap> getReferences() {
		return references;
	}
}
