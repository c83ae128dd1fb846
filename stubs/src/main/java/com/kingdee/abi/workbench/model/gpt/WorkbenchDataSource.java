// Stand-in for the engine's data source of a workbench as its AI sees it: the data (id, name, kind) and the cards that
// show it.
package com.kingdee.abi.workbench.model.gpt;

import java.util.List;

public class WorkbenchDataSource {
	private String id;

	private String name;

	private String sourceType;

	private List<WorkbenchCard> cards;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public List<WorkbenchCard> getCards() {
		return cards;
	}

	public void setCards(List<WorkbenchCard> cards) {
		this.cards = cards;
	}
}
