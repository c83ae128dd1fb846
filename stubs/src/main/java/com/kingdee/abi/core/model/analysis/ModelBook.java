// Stand-in for the engine's analysis model: its XML content and the outside references fixed into it.
package com.kingdee.abi.core.model.analysis;

import java.util.List;

import com.kingdee.abi.core.model.analysis.common.OutsideReference;

public class ModelBook {
	private final byte[] content;

	private List<OutsideReference> outsideReferences;

	public ModelBook(byte[] content) {
		this.content = content;
	}

	public byte[] getContent() {
		return content;
	}

	public List<OutsideReference> getOutsideReferences() {
		return outsideReferences;
	}

	public void fixReferences(List<OutsideReference> outsideReferences) {
		this.outsideReferences = outsideReferences;
	}
}
