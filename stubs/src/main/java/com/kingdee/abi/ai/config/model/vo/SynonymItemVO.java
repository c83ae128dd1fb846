// Stand-in for the engine's synonym of a standard word in a field's AI configuration.
package com.kingdee.abi.ai.config.model.vo;

public class SynonymItemVO {
	private String synonymWord;

	public String getSynonymWord() {
		return synonymWord;
	}

	public void setSynonymWord(String synonymWord) {
		this.synonymWord = synonymWord;
	}
}
