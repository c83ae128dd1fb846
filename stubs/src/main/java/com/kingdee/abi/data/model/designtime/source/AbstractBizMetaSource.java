// Stand-in for the engine's business-metadata source base: its business type; AI analysis supports it, and it is tied
// to its user, unless a source says otherwise.
package com.kingdee.abi.data.model.designtime.source;

import com.kingdee.abi.data.model.designtime.AbstractSource;

public abstract class AbstractBizMetaSource extends AbstractSource {
	private String bizMetaType;

	public String getBizMetaType() {
		return bizMetaType;
	}

	public void setBizMetaType(String bizMetaType) {
		this.bizMetaType = bizMetaType;
	}

	public boolean checkUserRelated() {
		return true;
	}

	public boolean isSupportAIAnalysis() {
		return true;
	}
}
