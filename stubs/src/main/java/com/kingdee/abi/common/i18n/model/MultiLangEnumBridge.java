// Stand-in for the engine's multilingual text of an enum constant: no translations are deployed, so the text is its
// default (Chinese) text.
package com.kingdee.abi.common.i18n.model;

import com.kingdee.abi.common.i18n.Messages;

public class MultiLangEnumBridge {
	private final String defaultText;

	public MultiLangEnumBridge(String key, String defaultText, Messages.ProjectName projectName) {
		this.defaultText = defaultText;
	}

	public String getMLS() {
		return defaultText;
	}
}
